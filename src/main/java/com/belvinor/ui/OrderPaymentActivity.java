/*
 * The check-out flow runs through one shared HTTP connection, and its handler is replaced before
 * every request, so each reply reaches the handler of the step that sent it. The steps go from
 * placing the order (PlaceOrderHandler) to payment_start, the wallet screen and the confirm or
 * cancel call (WalletHandler). Results from billing, DPS and the wallet all come back through
 * onActivityResult, told apart by request code. The state the steps share is the chosen method,
 * the bag, the unpaid order and its PaymentInfo. A wallet payment needs mUnpaidOrder and
 * mPaymentInfo set before its result arrives.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrinix.dps.DPSPayment;
import com.belvinor.GlobalVariables;
import com.belvinor.judo.AddCardActivity2;
import com.belvinor.parse.BillingInfo;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.parse.OrderComplete;
import com.belvinor.parse.PaymentInfo;
import com.belvinor.parse.ShippingFee;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.judopay.android.api.action.JudoPayments;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The last check-out step: shows the total with the chosen delivery fee, takes the payment method and the billing
 * details, and places the order (after the DPS card payment, when paid by card); the server checks the bag against
 * its menu and answers the OrderComplete. A PayPal or Judo order is placed first and then paid as the web cart pays
 * (DetailsWebViewActivity): payment_start, the wallet, then its verification to the confirm URL or payment_cancel.
 */
@SuppressLint("HandlerLeak")
public class OrderPaymentActivity extends BaseMenuOrderActivity {

	private static final String LOGID = OrderPaymentActivity.class.getSimpleName();
	/** The methods whose payment this screen can carry out; other methods the settings name are not offered. */
	private static final List<String> JOINED_PAYMENT_METHODS = Arrays.asList("Cash", "DPS", "PayPal", "Judo");
	/**
	 * Card types offered on the DPS payment screen.
	 */
	private static final String[] DPS_CARD_TYPES = { "Visa", "MasterCard" };
	/**
	 * onActivityResult tells the billing, DPS and wallet results apart by these codes, so they
	 * must stay distinct from each other and from DPSPayment.REQUEST_DPS_PAYMENT.
	 */
	private static final int REQUEST_BILLING = 32;
	private static final int REQUEST_WALLET = 0x0D96;

	private ShoppingBag mShoppingBag;
	private MenuOrderSettings mMenuOrderSettings;
	/**
	 * Stays null until a radio button is checked; onPlaceOrderClick refuses to go on while it is
	 * null.
	 */
	private String mPaymentMethod;
	private TextView mBillingText;
	/** The placed PayPal or Judo order that waits for its payment, and the keys that payment_start gave for it. */
	private OrderComplete mUnpaidOrder;
	private PaymentInfo mPaymentInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaced by the edited copy when the billing screen returns, so later posts carry its
		// billing details.
		mShoppingBag = getIntent().getParcelableExtra("shoppingBag");
		mMenuOrderSettings = getIntent().getParcelableExtra("menuOrderSettings");
		setHeaderText("Payment");
		setHeaderIconImage("icn_header_payment_confirmation");

		addSectionView("Order Summary", null);
		addValueView("Subtotal", mShoppingBag.getTotalPrice());
		// The fee row appears only when the bag has shipping info with a fee.
		if (getShippingFee() != null) {
			addValueView(getShippingFee().getCaption(), getShippingFee().getFee());
		}
		addValueView("Total", getTotalWithFee());

		addSectionView("Payment Method", null);
		final ArrayList<RadioButton> methodRadioButtonList = new ArrayList<RadioButton>();
		// Methods keep the settings' order, and any not in JOINED_PAYMENT_METHODS are skipped:
		// ["Cash", "Cheque"] shows only Cash.
		for (String method : mMenuOrderSettings.getPaymentMethods()) {
			if (JOINED_PAYMENT_METHODS.contains(method)) {
				addPaymentMethodView(method, methodRadioButtonList);
			}
		}
		// A lone method is checked at once, which fires its listener and sets mPaymentMethod. With
		// no offered method, placing the order always stops at the "choose" toast.
		if (methodRadioButtonList.size() == 1) {
			methodRadioButtonList.get(0).setChecked(true);
		}

		View billingView = getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "shipping_to_view"), null);
		mMainContainer.addView(billingView);
		TextView billingHeader = (TextView) billingView.findViewById(ALCUtils.getResourceId("id", "header_shipping"));
		billingHeader.setText("Billing Details");
		billingHeader.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		billingHeader.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		billingHeader.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		mBillingText = (TextView) billingView.findViewById(ALCUtils.getResourceId("id", "shipping_address_text"));
		mBillingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mBillingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent personalDetailIntent = new Intent(OrderPaymentActivity.this, PersonalDetailActivity.class);
				personalDetailIntent.putExtra(PersonalDetailActivity.ENTRY_TYPE, PersonalDetailActivity.ENTRY_BILLING);
				personalDetailIntent.putExtra("shoppingBag", mShoppingBag);
				// The bag travels to the billing screen and comes back, edited, in
				// onActivityResult.
				startActivityForResult(personalDetailIntent, REQUEST_BILLING);
			}
		});
		updateBillingText();

		setFooterLeftButton(197, 31, "btn_ordernow");
		mBtnFooterLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlaceOrderClick();
			}
		});
	}

	/**
	 * With a null value this is a section header; with a value it becomes a plain row with a
	 * transparent background, description colours and the value on the right.
	 */
	private void addSectionView(String title, String value) {
		View sectionView = createNewSectionView();
		TextView titleText = (TextView) sectionView.findViewById(ALCUtils.getResourceId("id", "left_text"));
		titleText.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		titleText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		titleText.setText(title);
		if (value != null) {
			sectionView.setBackgroundColor(Color.TRANSPARENT);
			titleText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			TextView valueText = (TextView) sectionView.findViewById(ALCUtils.getResourceId("id", "right_text"));
			valueText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			valueText.setText(value);
			valueText.setVisibility(View.VISIBLE);
		}
		mMainContainer.addView(sectionView);
	}

	/**
	 * Prefixes the settings' currency symbol to the amount, which is formatted by
	 * ALCUtils.decimalFormattedString with the settings' currency decimal.
	 */
	private void addValueView(String caption, double amount) {
		addSectionView(caption, String.format("%s%s", mMenuOrderSettings.getCurrencySymbol(),
				ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), amount)));
	}

	private ShippingFee getShippingFee() {
		return mShoppingBag.getShippingInfo() == null ? null : mShoppingBag.getShippingInfo().getShippingFee();
	}

	/**
	 * Subtotal plus fee: 20.00 with a 3.50 fee gives 23.50, and with no shipping info or fee it is
	 * just the subtotal.
	 */
	private double getTotalWithFee() {
		return mShoppingBag.getTotalPrice() + (getShippingFee() == null ? 0 : getShippingFee().getFee());
	}

	/**
	 * The radio buttons sit in separate option views, so the listener unchecks the others by hand
	 * to keep a single choice. The unchecks it causes arrive with isChecked false and are ignored.
	 */
	private void addPaymentMethodView(final String method, final ArrayList<RadioButton> methodRadioButtonList) {
		View methodView = createNewOptionView();
		RadioButton radioButton = (RadioButton) methodView.findViewById(ALCUtils.getResourceId("id", "radio_option"));
		radioButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		radioButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		radioButton.setText(method);
		methodRadioButtonList.add(radioButton);
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					for (RadioButton rButton : methodRadioButtonList) {
						if (rButton != buttonView) rButton.setChecked(false);
					}
					mPaymentMethod = method;
				}
			}
		});
		mMainContainer.addView(methodView);
	}

	private void updateBillingText() {
		BillingInfo billingInfo = mShoppingBag.getBillingInfo();
		if (billingInfo == null) {
			// "Choose" stands in until billing details exist, and tapping it opens the billing
			// screen.
			mBillingText.setText("Choose");
		} else {
			mBillingText.setText(String.format("%s %s\n%s\n%s\n%s", billingInfo.getFirstName(), billingInfo.getLastName(),
					billingInfo.getPhone(), billingInfo.getEmail(), billingInfo.getAddress()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_BILLING && resultCode == RESULT_OK) {
			// The edited bag comes back under the extra "mShoppingBag".
			mShoppingBag = data.getParcelableExtra("mShoppingBag");
			updateBillingText();
		} else if (requestCode == DPSPayment.REQUEST_DPS_PAYMENT && resultCode == RESULT_OK) {
			// Only an approved DPS payment places the order, with the gateway's raw_xml as its
			// verification; any other DPS result does nothing.
			requestToPlaceOrder(data.getStringExtra("raw_xml"));
		} else if (requestCode == REQUEST_WALLET && resultCode == RESULT_OK) {
			PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
			// A PayPal result carries a PaymentConfirmation; without one, the Judo reply is read
			// from KEY_PAYMENT_RESPONSE.
			String verification = confirm != null ? confirm.toJSONObject().toString() : data.getStringExtra(DetailsWebViewActivity.KEY_PAYMENT_RESPONSE);
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("verification", verification));
			getHttpConnection().setHandler(new WalletHandler(RESULT_OK));
			// The confirm URL that payment_start answered is relative to MENU_ORDER_SERVER_URL.
			getHttpConnection().post(ALCSettings.MENU_ORDER_SERVER_URL + mPaymentInfo.getConfirmUrl(), postData);
		} else if (requestCode == REQUEST_WALLET) {
			getHttpConnection().setHandler(new WalletHandler(RESULT_CANCELED));
			getHttpConnection().get(String.format("%sv2/payment_cancel.php?oid=%s&rid=%s", ALCSettings.getApiURL(),
					mUnpaidOrder.getOrderInfo().getOrderNumber(), GlobalVariables.getInstance().getRestaurantId()));
		}
	}

	/** Opens PayPal's or Judo's payment screen for the placed order, with the keys that payment_start answered. */
	private void startWallet(String paymentInfoResponse) {
		mPaymentInfo = getJSONResponseParseHandler().parsePaymentInfoResponse(paymentInfoResponse);
		// When the keys cannot be parsed, the order stays placed but unpaid and no wallet opens.
		if (mPaymentInfo == null) {
			showToastMessage("No information from the server");
			return;
		}
		// Locale.US keeps a decimal point whatever the device locale: 23.5 becomes "23.50". Judo
		// gets this string, and PayPal gets a BigDecimal of it.
		String amount = String.format(Locale.US, "%.2f", getTotalWithFee());
		String orderNumber = mUnpaidOrder.getOrderInfo().getOrderNumber();
		Intent walletIntent;
		// Only PayPal and Judo orders reach payment_start, so every other value takes the PayPal
		// branch here.
		if (mPaymentMethod.equals("Judo")) {
			JudoPayments.init(this, mPaymentInfo.getJudoTOKEN(), mPaymentInfo.getJudoSECRET(), mPaymentInfo.getJudoID(), DetailsWebViewActivity.SERVER);
			walletIntent = new Intent(this, AddCardActivity2.class).putExtra("JudoPay-amount", amount).putExtra("JudoPay-judoId", mPaymentInfo.getJudoID())
					.putExtra("JudoPay-Mode", "basic").putExtra("JudoPay-yourPaymentReference", orderNumber)
					.putExtra("JudoPay-yourConsumerReference", ALCUtils.getDeviceID());
		} else {
			// The service is started with the same environment and client id the payment screen
			// gets; onDestroy stops it.
			startService(new Intent(this, PayPalService.class).putExtra("com.paypal.android.sdk.environment", DetailsWebViewActivity.PAYPAL_ENVIRONMENT)
					.putExtra("com.paypal.android.sdk.clientId", mPaymentInfo.getPaypalClientId()));
			walletIntent = new Intent(this, PaymentActivity.class).putExtra("com.paypal.android.sdk.environment", DetailsWebViewActivity.PAYPAL_ENVIRONMENT)
					.putExtra("com.paypal.android.sdk.clientId", mPaymentInfo.getPaypalClientId())
					.putExtra("com.paypal.android.sdk.receiverEmail", mPaymentInfo.getPaypalAccount())
					.putExtra("com.paypal.android.sdk.payment", new PayPalPayment(new BigDecimal(amount), mMenuOrderSettings.getCurrencyCode(), orderNumber));
		}
		startActivityForResult(walletIntent, REQUEST_WALLET);
	}

	@Override
	public void onDestroy() {
		// As the web cart does: the PayPal service that a PayPal payment started ends with this screen.
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	private void showConfirmation(OrderComplete orderComplete) {
		Intent confirmationIntent = new Intent(OrderPaymentActivity.this, OrderPaymentConfirmationActivity.class);
		confirmationIntent.putExtra("orderComplete", orderComplete);
		// The confirmation gets the current bag, including any billing edits.
		confirmationIntent.putExtra("shoppingBag", mShoppingBag);
		startActivity(confirmationIntent);
	}

	/**
	 * A pick-up order needs billing details, as they are its only contact; a delivery order has its deliver-to
	 * contact.
	 */
	private void onPlaceOrderClick() {
		if (mPaymentMethod == null) {
			showToastMessage("Please choose a payment method");
		} else if (mShoppingBag.getBillingInfo() == null && DeliveryActivity.DELIVERY_TYPE_PICKUP.equalsIgnoreCase(mShoppingBag.getDeliveryType())) {
			showToastMessage("Please add the billing details");
		} else {
			// Stored in the bag before it is serialized, so the server receives the chosen method.
			mShoppingBag.setSelectedPaymentMethod(mPaymentMethod);
			if (mPaymentMethod.equals("DPS")) {
				// The card payment runs first; the order is placed with the gateway's reply once it is approved.
				DPSPayment.makePayment(this, mMenuOrderSettings.getDpsUsername(), mMenuOrderSettings.getDpsPassword(),
						String.format(Locale.US, "%.2f", getTotalWithFee()), mMenuOrderSettings.getCurrencyCode(), "Order", DPS_CARD_TYPES);
			} else {
				requestToPlaceOrder(null);
			}
		}
	}

	/** Posts the bag, with the card gateway's reply (verification) when it was paid by card. */
	private void requestToPlaceOrder(String verification) {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		if (verification != null) {
			postData.add(new BasicNameValuePair("verification", verification));
		}
		try {
			// If serialization fails, nothing is posted and the footer button stays enabled.
			postData.add(new BasicNameValuePair("order", new ObjectMapper().writeValueAsString(mShoppingBag)));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		postData.add(new BasicNameValuePair("rid", GlobalVariables.getInstance().getRestaurantId()));
		postData.add(new BasicNameValuePair("udid", ALCUtils.getDeviceID()));
		postData.add(new BasicNameValuePair("lang", "eng"));
		// Disabled until a reply arrives, so a second tap cannot place the same order twice; every
		// reply except code 0 enables it again.
		mBtnFooterLeft.setEnabled(false);
		// Set before the post, so the reply reaches PlaceOrderHandler and not an earlier step's
		// handler.
		getHttpConnection().setHandler(new PlaceOrderHandler());
		getHttpConnection().post(String.format("%sv2/menu_order/place_order.php", ALCSettings.getApiURL()), postData);
	}

	private class PlaceOrderHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 marks the start of the request, codes 1 and 3 end in toasts 3 and 2, and code
			// 2 carries the reply body.
			switch (msg.what) {
			case 0:
				showLoadingView();
				break;
			case 1:
			case 3:
				hideLoadingView();
				mBtnFooterLeft.setEnabled(true);
				showToastMessage(msg.what == 1 ? 3 : 2);
				break;
			case 2:
				hideLoadingView();
				mBtnFooterLeft.setEnabled(true);
				ALCUtils.debugLog(LOGID, "---Place Order---\n" + msg.obj + "\n---End---");
				try {
					// Properties of the reply that OrderComplete does not declare are ignored.
					OrderComplete orderComplete = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
							.readValue((String) msg.obj, OrderComplete.class);
					// A successful PayPal or Judo order is placed but not yet paid: it is kept as
					// mUnpaidOrder and payment_start is requested for it.
					if (orderComplete.isSuccess() && (mPaymentMethod.equals("PayPal") || mPaymentMethod.equals("Judo"))) {
						mUnpaidOrder = orderComplete;
						getHttpConnection().setHandler(new WalletHandler(null));
						getHttpConnection().get(String.format("%sv2/payment_start.php?method=%s&oid=%s&rid=%s", ALCSettings.getApiURL(),
								mPaymentMethod.toLowerCase(Locale.US), orderComplete.getOrderInfo().getOrderNumber(), GlobalVariables.getInstance().getRestaurantId()));
					} else if (orderComplete.isSuccess()) {
						showConfirmation(orderComplete);
					} else {
						// A failed order shows the message from the reply's server_maintenance
						// part.
						showToastMessage(orderComplete.getServer_maintenance().getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A body that cannot be read as an OrderComplete ends in toast 3.
					showToastMessage(3);
				}
				break;
			}
		}
	}

	/** The replies of payment_start (the wallet is opened), of the confirm URL (the order is confirmed) and of payment_cancel. */
	private class WalletHandler extends Handler {
		/** null for payment_start, else the wallet's result that was reported to the server. */
		private final Integer walletResult;

		WalletHandler(Integer walletResult) {
			this.walletResult = walletResult;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showLoadingView();
				return;
			}
			hideLoadingView();
			// Failure codes get the same toasts as PlaceOrderHandler, whichever step sent the
			// request.
			if (msg.what != 2) {
				showToastMessage(msg.what == 1 ? 3 : 2);
			} else if (walletResult == null) {
				startWallet((String) msg.obj);
			} else if (walletResult == RESULT_OK) {
				showConfirmation(mUnpaidOrder);
			} else {
				showToastMessage("The payment was cancelled");
			}
		}
	}
}
