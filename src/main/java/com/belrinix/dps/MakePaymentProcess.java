/*
 * Runs one payment request off the UI thread through DPSPxPost. onPreExecute shows a progress
 * dialog on the activity. doInBackground sends either a stored billing ID or the full card
 * details, always with transaction type "Auth", the amount, the currency and the description as
 * merchant reference. The response and a result code go into protected fields, and the result is
 * also set on the activity, for a subclass's onPostExecute to act on. The dialog is not dismissed
 * here; the shown subclass dismisses it.
 */
package com.belrinix.dps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

public class MakePaymentProcess extends AsyncTask<Void, Void, Void> {
	protected ProgressDialog progress;
	protected Activity activity;
	protected Card card;
	protected Transaction transaction;
	protected int result;
	protected DPSPxPost.DPSResponse response;

	public MakePaymentProcess(Activity activity, Card card, Transaction transaction) {
		this.activity = activity;
		this.card = card;
		this.transaction = transaction;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progress = new ProgressDialog(activity);
		progress.setTitle("DPS Payment");
		progress.setMessage("Making Payment...");
		progress.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		Intent resultIntent = new Intent();
		// The extra carries the calling activity's local class name along with the result.
		resultIntent.putExtra("ANAME", activity.getLocalClassName());
		response = null;
		DPSPxPost dps;
		try {
			dps = new DPSPxPost(transaction.getUserName(), transaction.getPassword());
			DPSPxPost.DPSOptionalElementHelper helper = dps.createNewOptionalElementHelper();
			// A recurring payment sends only the billing ID. Otherwise it sends the expiry date,
			// number and CVC, with both the CVC-presence and add-bill-card elements set to 1.
			if (card.isRecurringPayment()) {
				helper.addDPSBillingID(card.getDPSBillingID());
			} else {
				helper.addExpiryDate(card.getExpiryDate());
				helper.addCardNumber(card.getCardNumber());
				helper.addCvc2(card.getCvv());
				helper.addCvc2Presence(1);
				helper.addEnableAddBillCard(1);
			}

			helper.addMerchantReference(transaction.getDescription());
			helper.addAmount(transaction.getAmount());
			helper.addTxnType("Auth");
			helper.addCurrency(transaction.getCurrency());

			response = dps.sendHttpPost(helper);

		} catch (Exception e) {
			// a failed request leaves response null and is reported as cancelled below
		}

		// A response maps to RESULT_OK only when isSuccess is true, otherwise to RESULT_CANCELED,
		// and the raw XML rides along in the intent. With no response, only the result field is
		// set and the activity result is left untouched.
		if (response != null) {
			resultIntent.putExtra("raw_xml", response.getRawXml());
			result = response.isSuccess() ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
			activity.setResult(result, resultIntent);
		} else {
			result = Activity.RESULT_CANCELED;
		}
		return null;
	}

}
