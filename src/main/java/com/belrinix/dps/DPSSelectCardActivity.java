/*
 * Lists the user's saved cards (loaded through Util.getSavedDPSCards) and lets them pick one,
 * delete one, pay with the picked one, or start a new-card payment. The amount, currency,
 * description and login come from the launching intent and are packed into one Transaction that
 * both payment routes reuse. Row taps toggle a single selected index held by the inner adapter.
 * The pay button reads that index and starts MakePaymentProcessNoSave with the card's billing ID.
 * The new-card button hands the same transaction and card types to DPSPayment.makePayment.
 */
package com.belrinix.dps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrinix.dpspayment.R;

import java.util.List;

public class DPSSelectCardActivity extends Activity {
	private ListView listView;
	private Transaction transaction;
	private CardArrayAdapter cardArrayAdapter;
	private String[] cardTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The theme is set before setContentView so the inflated layout picks it up.
		setTheme(R.style.DPSTheme);

		setContentView(R.layout.dps_select_card_layout);

		init();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.dps_card_select_ListView);

		Button btnMakePayment = (Button) findViewById(R.id.dps_card_select_BtnMakePayment);
		btnMakePayment.setOnClickListener(new MakePaymentOnClickListener());

		Button btnNewCard = (Button) findViewById(R.id.dps_card_select_BtnNewCard);
		btnNewCard.setOnClickListener(new NewCardOnClickListener());

		// This never returns null; with no saved file it gives an empty DPSCards, and the list
		// simply shows no rows.
		DPSCards cards = Util.getSavedDPSCards(this);
		// The adapter keeps the same list object as cards.getCards(), so removing from it in the
		// delete dialog also changes what the ListView shows.
		cardArrayAdapter = new CardArrayAdapter(this, R.layout.dps_select_card_row, cards.getCards());
		listView.setAdapter(cardArrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cardArrayAdapter.setSelectedIndex(position);
			}
		});

		Intent intent = getIntent();
		String amount = intent.getStringExtra("amount");
		String currency = intent.getStringExtra("currency");
		String description = intent.getStringExtra("description");
		String userName = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");
		// A missing extra comes back as null. The currency must be present, because
		// getCurrencySymbol calls equals on it.
		cardTypes = intent.getStringArrayExtra("card_type");

		transaction = new Transaction(amount, currency, description, userName, password);

		TextView tvDescription = (TextView) findViewById(R.id.dps_transaction_info_tvMerchantDescription);
		TextView tvAmount = (TextView) findViewById(R.id.dps_transaction_info_tvAmount);
		tvDescription.setText(transaction.getDescription());
		// For example, currency "NZD" and amount "10.00" show as "$10.00 NZD".
		tvAmount.setText(Util.getCurrencySymbol(currency) + amount + " " + currency);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is forwarded as this screen's result, and then the screen closes; any
		// other result leaves the card list open.
		if (resultCode == RESULT_OK) {
			this.setResult(RESULT_OK, data);
			finish();
		}
	}

	private void makePayment(DPSCard selectedCard) {
		// The Card is built from the stored billing ID alone, not from a card number.
		Card card = new Card(selectedCard.getDPSBillingID());
		try {
			// execute returns at once and the payment runs in the background. This catch only sees
			// errors from starting the task; payment failures are reported in onPostExecute.
			new MakePaymentProcessNoSave(this, card, transaction).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.dps_payment_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean returnValue;

		// Exit closes the screen without setting a result.
		if (itemId == R.id.dps_payment_Exit) {
			finish();
			returnValue = true;
		} else {
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	/**
	 * Holds the card rows and the single selection. selectedIndex is -1 when nothing is selected,
	 * otherwise it is a position in cards.
	 */
	public class CardArrayAdapter extends ArrayAdapter<DPSCard> {
		private List<DPSCard> cards;
		private int selectedIndex = -1;

		public CardArrayAdapter(Context context, int resource, List<DPSCard> objects) {
			super(context, resource, objects);
			cards = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DPSCard card = cards.get(position);
			ViewHolder viewHolder;

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated for every position, and each row's views are filled from the
			// card at that position.
			convertView = inflater.inflate(R.layout.dps_select_card_row, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.tvCardName = (TextView) convertView.findViewById(R.id.dps_card_select_TvCardName);
			viewHolder.tvCardName.setText(card.getCardName());

			viewHolder.tvCardNumber = (TextView) convertView.findViewById(R.id.dps_card_select_TvCardNumber);
			viewHolder.tvCardNumber.setText(card.getCardNumber());

			viewHolder.cbSelected = (CheckBox) convertView.findViewById(R.id.dps_card_select_CbSelected);
			// The checkbox is disabled, so only row taps through setSelectedIndex change it. It
			// only mirrors selectedIndex, which is set just below.
			viewHolder.cbSelected.setEnabled(false);

			LinearLayout deleteTouchArea = (LinearLayout) convertView.findViewById(R.id.dps_card_select_DeleteArea);
			// Each row's delete area is bound to its own card, so the dialog removes exactly the
			// card shown in that row.
			addDeleteListener(deleteTouchArea, card, position);
			viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.dps_card_select_Holder);
			convertView.setTag(viewHolder);

			// if position is same as selected index set the check box to
			// checked
			if (selectedIndex != -1 && position == selectedIndex) {
				viewHolder.cbSelected.setChecked(true);
			} else {
				viewHolder.cbSelected.setChecked(false);
			}

			return convertView;
		}

		private void addDeleteListener(View deleteArea, final DPSCard card, final int position) {
			deleteArea.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DPSSelectCardActivity.this);

					// set title
					alertDialogBuilder.setTitle("Delete Card");

					// set dialog message
					alertDialogBuilder.setMessage(card.getCardName() + "  " + card.getCardNumber());
					alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The card is removed from the saved file first and then from the
							// in-memory list. The selection is cleared because positions shift:
							// with index 3 selected, deleting row 1 would leave index 3 pointing
							// at a different card.
							Util.removeDPSCard(DPSSelectCardActivity.this, card);
							cards.remove(card);
							selectedIndex = -1;
							notifyDataSetChanged();
						}
					});

					AlertDialog alertDialog = alertDialogBuilder.create();

					alertDialog.show();
				}
			});
		}

		/**
		 * A tap toggles the selection. With nothing selected, tapping row 2 sets the index to 2,
		 * and tapping row 2 again resets it to -1. Tapping another row moves the selection there.
		 */
		private void setSelectedIndex(int position) {
			if (position == selectedIndex) {
				selectedIndex = -1;
			} else {
				selectedIndex = position;
			}
			notifyDataSetChanged();
		}

		/**
		 * Precondition: isCardSelected() must be true, because cards.get(-1) would throw.
		 */
		private DPSCard getSelectedCard() {
			return cards.get(selectedIndex);
		}

		private boolean isCardSelected() {
			return selectedIndex != -1;
		}
	}

	static class ViewHolder {
		LinearLayout linearLayout;
		TextView tvCardName;
		TextView tvCardNumber;
		CheckBox cbSelected;
	}

	/**
	 * Adds the result handling to the shared payment task. On success it closes this screen, and
	 * the result set on the activity during the background work goes back to the caller. On
	 * failure it shows the gateway's help text, and the list stays open for another try.
	 */
	private final class MakePaymentProcessNoSave extends MakePaymentProcess {
		public MakePaymentProcessNoSave(Activity activity, Card card, Transaction transaction) {
			super(activity, card, transaction);
		}

		@Override
		public void onPostExecute(Void result) {
			progress.dismiss();

			// result was written by doInBackground before this runs on the UI thread.
			if (this.result == Activity.RESULT_OK) {
				DPSSelectCardActivity.this.finish();

			} else {
				String message = "something went wrong";
				// response is null when the request threw, so the generic message is kept.
				if(response != null)
					message = response.getHelpText();
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DPSSelectCardActivity.this);

				// set title
				alertDialogBuilder.setTitle("Payment Failed");

				// set dialog message
				alertDialogBuilder.setMessage(message);
				alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.show();
			}
		}
	}

	private class NewCardOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A new-card payment reuses the same transaction fields and the card types received in
			// the intent.
			DPSPayment.makePayment(DPSSelectCardActivity.this, transaction.getUserName(), transaction.getPassword(),
					transaction.getAmount(), transaction.getCurrency(), transaction.getDescription(), cardTypes);
		}
	}

	private class MakePaymentOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// getSelectedCard is called only after this check, which keeps it away from index -1.
			if (cardArrayAdapter.isCardSelected()) {
				DPSCard selectedCard = cardArrayAdapter.getSelectedCard();
				if (selectedCard != null) {
					makePayment(selectedCard);
				}
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "No Card Selected", Toast.LENGTH_SHORT);
				toast.show();
			}

		}
	}
}
