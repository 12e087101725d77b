package com.belvinor.ui;

import android.app.Activity;

public class FreestyleActivity extends Activity {
}
