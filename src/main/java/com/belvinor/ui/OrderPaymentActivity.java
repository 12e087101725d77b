package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrinix.dps.DPSPayment;
import com.belvinor.GlobalVariables;
import com.belvinor.parse.BillingInfo;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.parse.OrderComplete;
import com.belvinor.parse.ShippingFee;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The last check-out step: shows the total with the chosen delivery fee, takes the payment method and the billing
 * details, and places the order (after the DPS card payment, when paid by card); the server checks the bag against
 * its menu and answers the OrderComplete.
 */
@SuppressLint("HandlerLeak")
public class OrderPaymentActivity extends BaseMenuOrderActivity {

	private static final String LOGID = OrderPaymentActivity.class.getSimpleName();
	/** The methods whose payment this screen can carry out; other methods the settings name are not offered. */
	private static final List<String> JOINED_PAYMENT_METHODS = Arrays.asList("Cash", "DPS");
	private static final String[] DPS_CARD_TYPES = { "Visa", "MasterCard" };
	private static final int REQUEST_BILLING = 32;
	private static final int REQUEST_DPS_PAYMENT = 0x0D95;

	private ShoppingBag mShoppingBag;
	private MenuOrderSettings mMenuOrderSettings;
	private String mPaymentMethod;
	private TextView mBillingText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShoppingBag = getIntent().getParcelableExtra("shoppingBag");
		mMenuOrderSettings = getIntent().getParcelableExtra("menuOrderSettings");
		setHeaderText("Payment");
		setHeaderIconImage("icn_header_payment_confirmation");

		addSectionView("Order Summary", null);
		addValueView("Subtotal", mShoppingBag.getTotalPrice());
		if (getShippingFee() != null) {
			addValueView(getShippingFee().getCaption(), getShippingFee().getFee());
		}
		addValueView("Total", getTotalWithFee());

		addSectionView("Payment Method", null);
		final ArrayList<RadioButton> methodRadioButtonList = new ArrayList<RadioButton>();
		for (String method : mMenuOrderSettings.getPaymentMethods()) {
			if (JOINED_PAYMENT_METHODS.contains(method)) {
				addPaymentMethodView(method, methodRadioButtonList);
			}
		}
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

	private void addSectionView(String title, String value) {
		View sectionView = createNewSectionView();
		TextView titleText = (TextView) sectionView.findViewById(ALCUtils.getResourceId("id", "left_text"));
		titleText.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		titleText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		titleText.setText(title);
		if (value != null) {
			sectionView.setBackgroundColor(0);
			titleText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			TextView valueText = (TextView) sectionView.findViewById(ALCUtils.getResourceId("id", "right_text"));
			valueText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			valueText.setText(value);
			valueText.setVisibility(View.VISIBLE);
		}
		mMainContainer.addView(sectionView);
	}

	private void addValueView(String caption, double amount) {
		addSectionView(caption, String.format("%s%s", mMenuOrderSettings.getCurrencySymbol(),
				ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), amount)));
	}

	private ShippingFee getShippingFee() {
		return mShoppingBag.getShippingInfo() == null ? null : mShoppingBag.getShippingInfo().getShippingFee();
	}

	private double getTotalWithFee() {
		return mShoppingBag.getTotalPrice() + (getShippingFee() == null ? 0 : getShippingFee().getFee());
	}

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
			mBillingText.setText("Choose");
		} else {
			mBillingText.setText(String.format("%s %s\n%s\n%s\n%s", billingInfo.getFirstName(), billingInfo.getLastName(),
					billingInfo.getPhone(), billingInfo.getEmail(), billingInfo.getAddress()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_BILLING && resultCode == RESULT_OK) {
			mShoppingBag = data.getParcelableExtra("mShoppingBag");
			updateBillingText();
		} else if (requestCode == REQUEST_DPS_PAYMENT && resultCode == RESULT_OK) {
			requestToPlaceOrder(data.getStringExtra("raw_xml"));
		}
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
			postData.add(new BasicNameValuePair("order", new ObjectMapper().writeValueAsString(mShoppingBag)));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		postData.add(new BasicNameValuePair("rid", GlobalVariables.getInstance().getRestaurantId()));
		postData.add(new BasicNameValuePair("udid", ALCUtils.getDeviceID()));
		postData.add(new BasicNameValuePair("lang", "eng"));
		mBtnFooterLeft.setEnabled(false);
		getHttpConnection().setHandler(new PlaceOrderHandler());
		getHttpConnection().post(String.format("%sv2/menu_order/place_order.php", ALCSettings.getApiURL()), postData);
	}

	private class PlaceOrderHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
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
					OrderComplete orderComplete = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
							.readValue((String) msg.obj, OrderComplete.class);
					if (orderComplete.isSuccess()) {
						Intent confirmationIntent = new Intent(OrderPaymentActivity.this, OrderPaymentConfirmationActivity.class);
						confirmationIntent.putExtra("orderComplete", orderComplete);
						confirmationIntent.putExtra("shoppingBag", mShoppingBag);
						startActivity(confirmationIntent);
					} else {
						showToastMessage(orderComplete.getServer_maintenance().getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToastMessage(3);
				}
				break;
			}
		}
	}
}
