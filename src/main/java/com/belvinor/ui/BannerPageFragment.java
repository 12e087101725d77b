package com.belvinor.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.belvinor.parse.Banner;

public class BannerPageFragment extends Fragment {
    public static BannerPageFragment newInstance(FragmentActivity fragmentActivity, Banner banner, float scale) { return null; }
}
