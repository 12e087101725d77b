package com.belvinor.judo;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Judo card screen (a billing service that can't be had): it takes no card and
 * charges nothing, and answers RESULT_CANCELED, as a payer who backs out. It never returns
 * "payment.response".
 */
public class AddCardActivity2 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
