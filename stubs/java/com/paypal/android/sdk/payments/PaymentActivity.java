package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the PayPal SDK's payment screen (a billing service that can't be had): it signs in
 * nowhere and pays nothing, and answers RESULT_CANCELED, as a payer who backs out. It never
 * returns a PaymentConfirmation.
 */
public class PaymentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
