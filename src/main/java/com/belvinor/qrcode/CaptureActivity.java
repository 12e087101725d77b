package com.belvinor.qrcode;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
