package com.belvinor.ui;

import android.app.Activity;

public class MenuActivity extends Activity {
    public void performSearch(String str) { }
}
