/*
 * Reads the payment's amount, currency, description, account and accepted card types from the
 * starting intent and shows them. On a button press it collects the three card fields with spaces
 * removed. When all three fields are non-empty, a MakePaymentProcessSave runs the payment. Its
 * onPostExecute then either saves a returned billing ID as a DPSCard and closes the screen, or
 * shows the failure's help text in a dialog.
 */
package com.belrinix.dps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrinix.dpspayment.R;

/**
 * Takes a new card (number, expiry MMYY, CVC) for the payment in the intent extras, as
 * DPSSelectCardActivity gets them, and pays with it. The gateway adds an approved card for
 * billing, and its billing ID is saved so the card is listed next time.
 */
public class DPSNewCardActivity extends Activity {
	private Transaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTheme(R.style.DPSTheme);
		setContentView(R.layout.dps_new_card_layout);

		Intent intent = getIntent();
		String amount = intent.getStringExtra("amount");
		String currency = intent.getStringExtra("currency");
		transaction = new Transaction(amount, currency, intent.getStringExtra("description"),
				intent.getStringExtra("username"), intent.getStringExtra("password"));

		((TextView) findViewById(R.id.dps_transaction_info_tvMerchantDescription)).setText(transaction.getDescription());
		((TextView) findViewById(R.id.dps_transaction_info_tvAmount)).setText(Util.getCurrencySymbol(currency) + amount + " " + currency);
		// card_type may be absent, and then the types text stays as the layout has it; {"Visa",
		// "MasterCard"} is shown as "Visa, MasterCard".
		String[] cardTypes = intent.getStringArrayExtra("card_type");
		if (cardTypes != null) {
			((TextView) findViewById(R.id.dps_new_card_TvCardTypes)).setText(TextUtils.join(", ", cardTypes));
		}

		findViewById(R.id.dps_new_card_BtnMakePayment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = text(R.id.dps_new_card_EtCardNumber);
				String expiry = text(R.id.dps_new_card_EtExpiry);
				String cvc = text(R.id.dps_new_card_EtCvc);
				// Only emptiness is checked, after text has stripped the spaces, so a field
				// holding only spaces counts as empty and no payment starts.
				if (number.length() == 0 || expiry.length() == 0 || cvc.length() == 0) {
					Toast.makeText(getApplicationContext(), "Please enter all card details", Toast.LENGTH_SHORT).show();
				} else {
					new MakePaymentProcessSave(new Card(number, expiry, cvc), transaction).execute();
				}
			}
		});
	}

	private String text(int id) {
		// Removes every space, so grouped input such as "4111 1111 1111 1111" reaches the Card as
		// "4111111111111111".
		return ((EditText) findViewById(id)).getText().toString().replace(" ", "");
	}

	private final class MakePaymentProcessSave extends MakePaymentProcess {
		MakePaymentProcessSave(Card card, Transaction transaction) {
			super(DPSNewCardActivity.this, card, transaction);
		}

		@Override
		public void onPostExecute(Void result) {
			progress.dismiss();
			if (this.result == Activity.RESULT_OK) {
				// An empty billing ID means the reply had no DpsBillingId element, because
				// DPSResponse returns "" for a missing one; nothing is then saved, but the
				// approved payment still closes the screen.
				if (response.getDPSBillingID().length() > 0) {
					Util.saveDPSCard(activity, new DPSCard(response.getDPSBillingID(), response.getCardName(), response.getCardNumber()));
				}
				finish();
			} else {
				// response may be null on this path, so a fixed message stands in for the help
				// text.
				new AlertDialog.Builder(activity).setTitle("Payment Failed")
						.setMessage(response != null ? response.getHelpText() : "something went wrong")
						.setNegativeButton("Ok", null).show();
			}
		}
	}
}
