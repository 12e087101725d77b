package com.paypal.android.sdk.payments;

import android.app.Activity;

public class PaymentActivity extends Activity {
}
