/*
 * Chooses the first payment screen and starts it for a result. The payment's details go in as
 * extras under keys that both screens read back the same way.
 */
package com.belrinix.dps;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a DPS card payment for a result on the given activity: the saved-card list when cards are
 * saved, else the new-card screen. The result is RESULT_OK with the extras "ANAME" and "raw_xml"
 * once the gateway approves.
 */
public class DPSPayment {
	/**
	 * The request code a caller matches in onActivityResult to recognise this payment's result.
	 */
	public static final int REQUEST_DPS_PAYMENT = 0x0D95;

	public static void makePayment(Activity activity, String userName, String password, String amount, String currency, String description, String[] cardTypes) {
		// The saved-card list opens the new-card screen through here, so from there it goes on to
		// the new-card screen.
		boolean listCards = Util.getCardsSavedPref(activity) && !(activity instanceof DPSSelectCardActivity);
		// The new-card screen opens when the saved-cards preference is off, or when the caller is
		// already the saved-card list.
		Intent intent = new Intent(activity, listCards ? DPSSelectCardActivity.class : DPSNewCardActivity.class);
		intent.putExtra("amount", amount);
		intent.putExtra("currency", currency);
		intent.putExtra("description", description);
		intent.putExtra("username", userName);
		intent.putExtra("password", password);
		intent.putExtra("card_type", cardTypes);
		activity.startActivityForResult(intent, REQUEST_DPS_PAYMENT);
	}
}
