package com.belvinor.ui;

import android.app.Activity;

public class OrderPaymentActivity extends Activity {
}
