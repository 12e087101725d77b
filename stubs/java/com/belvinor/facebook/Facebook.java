package com.belvinor.facebook;

import android.content.Intent;
import android.os.Bundle;

/** Stand-in for the Facebook SDK entry point (sign-in can't be had; see FacebookShare). */
public class Facebook {

	/** Nothing signs in, so a returning sign-in activity has nothing to complete. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public interface DialogListener {
		void onCancel();
		void onComplete(Bundle values);
		void onError(DialogError e);
		void onFacebookError(FacebookError error);
	}
}
