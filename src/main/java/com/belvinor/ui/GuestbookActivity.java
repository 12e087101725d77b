package com.belvinor.ui;

import android.app.Activity;

public class GuestbookActivity extends Activity {
}
