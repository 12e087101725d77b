package com.belvinor.ui;

import android.support.v4.app.FragmentActivity;

public class LaunchScreen {
    public LaunchScreen(FragmentActivity fragmentActivity) {  }
    public void processScannedResults(String qRResult, int i) { }
}
