package com.belvinor.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageButton;
import android.widget.TextView;

public class BelviNorTabActivity extends FragmentActivity {
    public TextView getHeaderCargeBadge() { return null; }
    public ImageButton getHeaderRightBtn1(int i1, int i2) { return null; }
    public ImageButton getHeaderRightBtn2(int i1, int i2) { return null; }
    public ImageButton getHeaderRightBtn3(int i1, int i2) { return null; }
    public void pushDetailFragment(Class<?> cls, Bundle bundle, int i, boolean flag) { }
    public void resetHeaderButtons() { }
    public void setThemeUpdateListener(BelviNorTabActivity.ThemeUpdateListener themeUpdateListener) { }
    public void showHeaderTitleImage(boolean flag) { }

    public interface ThemeUpdateListener {
        void onThemeUpdateListener();
    }
}
