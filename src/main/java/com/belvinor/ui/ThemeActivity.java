package com.belvinor.ui;

import android.app.Activity;

public class ThemeActivity extends Activity {
}
