/*
 * Collects a customer's ship-to and billing contact details for the shopping bag passed in by the
 * launching intent, and returns the updated bag as the activity result. setupViews builds the
 * form, prefills it from the bag, and picks which of the two panels to show from the delivery type
 * ("shipping" or "pickup") and the ENTRY_TYPE extra; onBillingSelect and onShippingSelect switch
 * between the panels. The address button opens OrderMapActivity, and onActivityResult stores the
 * chosen address text and coordinates in sAddress and mLatLng. On save, validate checks the fields
 * required by that same type and entry combination, onSaveClick writes them into the bag and the
 * remember preferences, and sendResult finishes.
 */
package com.belvinor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvinor.parse.BillingInfo;
import com.belvinor.parse.ShipTo;
import com.belvinor.parse.ShippingInfo;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.StringWriter;

public class PersonalDetailActivity extends BaseMenuOrderActivity {

	/**
	 * SharedPreferences keys for the two remember toggles; setupViews reads them with a default of
	 * true and onSaveClick writes the toggle states back.
	 */
	public static final String KEY_REMEMBER_BILLING_DETAIL = "RememberBillingDetail";
	public static final String KEY_REMEMBER_DELIVERY_DETAIL = "RememberDeliveryDetail";
	
	/**
	 * Intent extra naming which panel the caller opened; it is always read with a default of 0, so
	 * a missing extra matches neither ENTRY_SHIPPING nor ENTRY_BILLING.
	 */
	public static final String ENTRY_TYPE = "entry.type";
	public static final int ENTRY_SHIPPING = 33;
	public static final int ENTRY_BILLING = 32;

	/**
	 * Request code for OrderMapActivity; onActivityResult accepts a result only when it carries
	 * this code together with RESULT_OK.
	 */
	public static final int REQUEST_ADDRESS = 0x1234; // request code
	private LinearLayout shippingContainer;
	private LinearLayout billingContainer;
	private EditText bFirstName;
	private EditText bLastName;
	private EditText bPhoneNumber;
	private EditText bEmail;
	private EditText bAddress;

	/**
	 * Ship-to fields; the address is a Button rather than an EditText because its text comes from
	 * the saved ShipTo or the map screen's result, not from typing.
	 */
	private EditText sFirstName, sLastName, sPhoneNumber, sEmail;
	private Button sAddress;
	private Button billingBtn;
	private Button shippingToBtn;
	private Button sameAsShippingAddress;

	private TextView rememberBillingText;
	private ToggleButton rememberBillingToggle;
	private TextView rememberDeliveryText;
	private ToggleButton rememberDeliveryToggle;
	/**
	 * Received under the "shoppingBag" extra and returned under "mShoppingBag"; every save path
	 * edits this same object before sendResult.
	 */
	private ShoppingBag mShoppingBag;

	private LinearLayout buttonContainer;
	
	/**
	 * Coordinates of the ship-to address; null until prefilled from the bag's ShipTo or returned
	 * by the map screen, and copied into a new ShipTo only when non-null.
	 */
	private LatLng mLatLng=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupViews dereferences the bag and its delivery type, so the launching intent must
		// carry this extra.
		mShoppingBag = getIntent().getParcelableExtra("shoppingBag");
		setupViews();
	}

	public void setupViews() {
		setHeaderText("Personal Detail");
		setHeaderIconImage("ic_header_personal_detail");
		setFooterLeftButton(197, 31, "btn_save");
		mBtnFooterLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClick();
			}
		});

		View personalDetailView = getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "personal_detail_view"), null);
		mMainContainer.addView(personalDetailView);
		buttonContainer = (LinearLayout) personalDetailView.findViewById(ALCUtils.getResourceId("id", "button_conatainer"));
		buttonContainer.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		buttonContainer.getBackground().setAlpha(124);
		billingContainer = (LinearLayout) personalDetailView.findViewById(ALCUtils.getResourceId("id", "billing_container"));
		shippingContainer = (LinearLayout) personalDetailView.findViewById(ALCUtils.getResourceId("id", "shipping_container"));

		billingBtn = (Button) personalDetailView.findViewById(ALCUtils.getResourceId("id", "btn_billing"));
		billingBtn.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		billingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBillingSelect();
			}
		});
		shippingToBtn = (Button) personalDetailView.findViewById(ALCUtils.getResourceId("id", "btn_shipping_to"));
		shippingToBtn.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		shippingToBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShippingSelect();
			}
		});

		sameAsShippingAddress = (Button) personalDetailView.findViewById(ALCUtils.getResourceId("id", "same_as_shipping"));
		sameAsShippingAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		sameAsShippingAddress.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		sameAsShippingAddress.setVisibility(View.GONE);
		sameAsShippingAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the button shows the same_as_delivery string, which
				// onBillingSelect sets each time the billing panel is shown.
				if (sameAsShippingAddress.getText().toString().equalsIgnoreCase(getString(ALCUtils.getResourceId("string", "same_as_delivery")))) {
					onSameAsShippingAddressClick();
				}
			}
		});

		rememberBillingText = (TextView) personalDetailView.findViewById(ALCUtils.getResourceId("id", "billing_remember_text"));
		rememberBillingText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		rememberBillingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		rememberBillingToggle = (ToggleButton) personalDetailView.findViewById(ALCUtils.getResourceId("id", "btn_billing_remember_toggle"));
		// Defaults to checked when no preference has been stored yet; the delivery toggle below
		// follows the same rule.
		rememberBillingToggle.setChecked(ALCUtils.getSharedPreference().getBoolean(KEY_REMEMBER_BILLING_DETAIL, true));

		rememberDeliveryText = (TextView) personalDetailView.findViewById(ALCUtils.getResourceId("id", "delivery_remember_text"));
		rememberDeliveryText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		rememberDeliveryText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		rememberDeliveryToggle = (ToggleButton) personalDetailView.findViewById(ALCUtils.getResourceId("id", "btn_delivery_remember_toggle"));
		rememberDeliveryToggle.setChecked(ALCUtils.getSharedPreference().getBoolean(KEY_REMEMBER_DELIVERY_DETAIL, true));

		bFirstName = (EditText) personalDetailView.findViewById(ALCUtils.getResourceId("id", "fname"));
		bFirstName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		bFirstName.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		bLastName = (EditText) personalDetailView.findViewById(ALCUtils.getResourceId("id", "lname"));
		bLastName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		bLastName.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		bPhoneNumber = (EditText) personalDetailView.findViewById(ALCUtils.getResourceId("id", "phone"));
		bPhoneNumber.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		bPhoneNumber.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		bEmail = (EditText) personalDetailView.findViewById(ALCUtils.getResourceId("id", "email"));
		bEmail.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		bEmail.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		bAddress = (EditText) personalDetailView.findViewById(ALCUtils.getResourceId("id", "address"));
		bAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		bAddress.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		sFirstName = (EditText) personalDetailView.findViewById(ALCUtils.getResourceId("id", "sfname"));
		sFirstName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		sFirstName.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		sLastName = (EditText) personalDetailView.findViewById(ALCUtils.getResourceId("id", "slname"));
		sLastName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		sLastName.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		sPhoneNumber = (EditText) personalDetailView.findViewById(ALCUtils.getResourceId("id", "sphone"));
		sPhoneNumber.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		sPhoneNumber.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		sEmail = (EditText) personalDetailView.findViewById(ALCUtils.getResourceId("id", "semail"));
		sEmail.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		sEmail.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		sAddress = (Button) personalDetailView.findViewById(ALCUtils.getResourceId("id", "saddress"));
		sAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		sAddress.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		sAddress.setFocusable(true);
		sAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot start several map screens; onResume
				// enables it again when this screen returns.
				sAddress.setEnabled(false);
				hideSoftKeyboard();
				pushMapAddressActivity();
			}
		});

		// Ship-to fields are prefilled only for shipping orders that already hold a ShipTo; the
		// same ShipTo seeds mLatLng so the map screen can be sent the saved point.
		if (mShoppingBag.getDeliveryType().equalsIgnoreCase("shipping")) {
			if (mShoppingBag.getShippingInfo() != null && mShoppingBag.getShippingInfo().getShipTo() != null) {
				sFirstName.setText(mShoppingBag.getShippingInfo().getShipTo().getFirstName());
				sLastName.setText(mShoppingBag.getShippingInfo().getShipTo().getLastName());
				sPhoneNumber.setText(mShoppingBag.getShippingInfo().getShipTo().getPhone());
				sEmail.setText(mShoppingBag.getShippingInfo().getShipTo().getEmail());
				sAddress.setText(mShoppingBag.getShippingInfo().getShipTo().getAddress());
				mLatLng=new LatLng(mShoppingBag.getShippingInfo().getShipTo().getLa(), mShoppingBag.getShippingInfo().getShipTo().getLo());
			}
		}

		if (mShoppingBag.getDeliveryType().equalsIgnoreCase("shipping") || mShoppingBag.getDeliveryType().equalsIgnoreCase("pickup")) {
			if (mShoppingBag.getBillingInfo() != null) {
				bFirstName.setText(mShoppingBag.getBillingInfo().getFirstName());
				bLastName.setText(mShoppingBag.getBillingInfo().getLastName());
				bPhoneNumber.setText(mShoppingBag.getBillingInfo().getPhone());
				bEmail.setText(mShoppingBag.getBillingInfo().getEmail());
				bAddress.setText(mShoppingBag.getBillingInfo().getAddress());
			}
		}

		// Pickup orders carry only billing details, so the tab buttons are hidden and the billing
		// panel is forced; shipping orders open the panel named by ENTRY_TYPE, falling back to
		// billing for any other value.
		if (mShoppingBag.getDeliveryType().equalsIgnoreCase("shipping")) {
			buttonContainer.setVisibility(View.VISIBLE);
			if (getIntent().getIntExtra(ENTRY_TYPE, 0) == ENTRY_SHIPPING) {
				onShippingSelect();
			} else {
				onBillingSelect();
			}
		} else if (mShoppingBag.getDeliveryType().equalsIgnoreCase("pickup")) {
			buttonContainer.setVisibility(View.GONE);
			onBillingSelect();
		}

	}

	private void pushMapAddressActivity() {
		Intent orderMapIntent = new Intent(this, OrderMapActivity.class);
		// The previous address and point are sent only as a pair, so the map screen gets both or
		// neither; the current location is sent every time.
		if(sAddress.getText().toString().trim().length()>0 && mLatLng!=null) {
			orderMapIntent.putExtra("shippingAddress", sAddress.getText().toString().trim());
			orderMapIntent.putExtra("latLong", mLatLng);
		}
		orderMapIntent.putExtra("currentLocation", getLocation());
		startActivityForResult(orderMapIntent, REQUEST_ADDRESS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled map screen, or any other result code, leaves the current address and
		// coordinates unchanged.
		if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK) {
			sAddress.setText(data.getStringExtra("address"));
			mLatLng=data.getParcelableExtra("latLng");
		}
	}

	private void sendResult() {
		Intent callbackIntent = new Intent();
		// The bag travels back under "mShoppingBag", a different key from the "shoppingBag" extra
		// read in onCreate, so callers must read this key.
		callbackIntent.putExtra("mShoppingBag", mShoppingBag);
		setResult(RESULT_OK, callbackIntent);
		finish();
	}

	/**
	 * Copies the ship-to form into the billing form only; nothing reaches the bag until the user
	 * saves.
	 */
	private void onSameAsShippingAddressClick() {
		bFirstName.setText(sFirstName.getText().toString());
		bLastName.setText(sLastName.getText().toString());
		bPhoneNumber.setText(sPhoneNumber.getText().toString());
		bEmail.setText(sEmail.getText().toString());
		bAddress.setText(sAddress.getText().toString());
	}

	/**
	 * Marks the billing tab with the header colour and disables it so it cannot be re-selected,
	 * enables the other tab, and shows only the billing panel; the copy button stays hidden for
	 * pickup because there is no ship-to form to copy from.
	 */
	private void onBillingSelect() {
		if (mShoppingBag.getDeliveryType().equalsIgnoreCase("pickup")) {
			sameAsShippingAddress.setVisibility(View.GONE);
		} else {
			sameAsShippingAddress.setVisibility(View.VISIBLE);
		}
		sameAsShippingAddress.setText(ALCUtils.getResourceId("string", "same_as_delivery"));
		billingBtn.setTextColor(Color.WHITE);
		billingBtn.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		billingBtn.setEnabled(false);
		shippingToBtn.setBackgroundColor(Color.WHITE);
		shippingToBtn.setTextColor(ALCSettings.HEADER_BG_COLOR);
		shippingToBtn.setEnabled(true);
		billingContainer.setVisibility(View.VISIBLE);
		shippingContainer.setVisibility(View.GONE);
	}

	/**
	 * Mirror of onBillingSelect for the ship-to panel; the copy button is hidden because it only
	 * acts on the billing form.
	 */
	private void onShippingSelect() {
		sameAsShippingAddress.setVisibility(View.GONE);
		shippingToBtn.setTextColor(Color.WHITE);
		shippingToBtn.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		shippingToBtn.setEnabled(false);
		billingBtn.setBackgroundColor(Color.WHITE);
		billingBtn.setTextColor(ALCSettings.HEADER_BG_COLOR);
		billingBtn.setEnabled(true);
		shippingContainer.setVisibility(View.VISIBLE);
		billingContainer.setVisibility(View.GONE);
	}

	/**
	 * Runs only when validate passes, and then always finishes through sendResult. Each write
	 * branch matches a branch validate checked: shipping with ENTRY_SHIPPING stores the ShipTo,
	 * billing when started, and both remember flags; shipping with ENTRY_BILLING, or pickup,
	 * stores billing and its flag. For shipping with any other entry value nothing is written
	 * before the bag is returned.
	 */
	private void onSaveClick() {
		hideSoftKeyboard();
		if (validate()) {
			if (mShoppingBag.getDeliveryType().equalsIgnoreCase("shipping")) {
				if (getIntent().getIntExtra(ENTRY_TYPE, 0) == ENTRY_SHIPPING) {
					ShipTo shipTo = new ShipTo();
					shipTo.setFirstName(sFirstName.getText().toString().trim());
					shipTo.setLastName(sLastName.getText().toString().trim());
					shipTo.setPhone(sPhoneNumber.getText().toString().trim());
					shipTo.setEmail(sEmail.getText().toString().trim());
					shipTo.setAddress(sAddress.getText().toString().trim());
					if(mLatLng!=null) {
						shipTo.setLa(mLatLng.latitude);
						shipTo.setLo(mLatLng.longitude);
					}
					// An existing ShippingInfo is kept and only its ship-to is replaced; a new one
					// is created only when the bag has none.
					if (mShoppingBag.getShippingInfo() != null) {
						mShoppingBag.getShippingInfo().setShipTo(shipTo);
					} else {
						ShippingInfo info = new ShippingInfo();
						info.setShipTo(shipTo);
						mShoppingBag.setShippingInfo(info);
					}

					// Billing is optional on this path; validate has already required a started
					// billing form to be complete, so a non-blank first name means every billing
					// field is filled.
					if (validateFields(bFirstName)) {
						BillingInfo billingInfo = new BillingInfo();
						billingInfo.setFirstName(bFirstName.getText().toString().trim());
						billingInfo.setLastName(bLastName.getText().toString().trim());
						billingInfo.setPhone(bPhoneNumber.getText().toString().trim());
						billingInfo.setEmail(bEmail.getText().toString().trim());
						billingInfo.setAddress(bAddress.getText().toString().trim());
						mShoppingBag.setBillingInfo(billingInfo);
					}

					ALCUtils.setBooleanPreference(KEY_REMEMBER_DELIVERY_DETAIL, rememberDeliveryToggle.isChecked());
					ALCUtils.setBooleanPreference(KEY_REMEMBER_BILLING_DETAIL, rememberBillingToggle.isChecked());

				} else if (getIntent().getIntExtra(ENTRY_TYPE, 0) == ENTRY_BILLING) {

					// Replaces any previous BillingInfo as a whole rather than editing it.
					BillingInfo billingInfo = new BillingInfo();
					billingInfo.setFirstName(bFirstName.getText().toString().trim());
					billingInfo.setLastName(bLastName.getText().toString().trim());
					billingInfo.setPhone(bPhoneNumber.getText().toString().trim());
					billingInfo.setEmail(bEmail.getText().toString().trim());
					billingInfo.setAddress(bAddress.getText().toString().trim());
					mShoppingBag.setBillingInfo(billingInfo);

					ALCUtils.setBooleanPreference(KEY_REMEMBER_BILLING_DETAIL, rememberBillingToggle.isChecked());
				}
			} else if (mShoppingBag.getDeliveryType().equalsIgnoreCase("pickup")) {
				BillingInfo billingInfo = new BillingInfo();
				billingInfo.setFirstName(bFirstName.getText().toString().trim());
				billingInfo.setLastName(bLastName.getText().toString().trim());
				billingInfo.setPhone(bPhoneNumber.getText().toString().trim());
				billingInfo.setEmail(bEmail.getText().toString().trim());
				billingInfo.setAddress(bAddress.getText().toString().trim());
				mShoppingBag.setBillingInfo(billingInfo);
				ALCUtils.setBooleanPreference(KEY_REMEMBER_BILLING_DETAIL, rememberBillingToggle.isChecked());
			}

			sendResult();
		}
	}

	/**
	 * Checks accumulate in result, so ship-to and billing checks can both fail and each show its
	 * own toast. Billing-only screens (pickup, or shipping opened with ENTRY_BILLING) require
	 * non-blank names, phone and address and then a valid email; the ship-to screen requires all
	 * five ship-to fields and a valid ship-to email.
	 */
	private boolean validate() {
		boolean result = true;
		if (mShoppingBag.getDeliveryType().equalsIgnoreCase("pickup") || (mShoppingBag.getDeliveryType().equalsIgnoreCase("shipping") && getIntent().getIntExtra(ENTRY_TYPE, 0) == ENTRY_BILLING)) {
			if (!(validateFields(bFirstName) && validateFields(bLastName) && validateFields(bPhoneNumber) && validateFields(bAddress))) {
				result = false;
				showToastMessage("Please enter all fields");
			} else if (!ALCUtils.validateEmail(bEmail)) {
				result = false;
				showToastMessage("Please enter valid email");
			}
		}
		if (mShoppingBag.getDeliveryType().equalsIgnoreCase("shipping") && getIntent().getIntExtra(ENTRY_TYPE, 0) == ENTRY_SHIPPING) {
			if (!(validateFields(sFirstName) && validateFields(sLastName) && validateFields(sPhoneNumber) && validateFields(sEmail) && validateFields(sAddress))) {
				result = false;
				showToastInCenter("Please enter all fields");
			} else if (!ALCUtils.validateEmail(sEmail)) {
				result = false;
				showToastInCenter("Please enter valid email");
			}

			// Billing details are optional here, but once started they must be complete
			if (validateFields(bFirstName) || validateFields(bLastName) || validateFields(bPhoneNumber) || validateFields(bEmail) || validateFields(bAddress) || validateFields(bEmail)) {
				// Example: with only the billing first name "Ann" filled, the test above is true
				// but this one is false, so save stops with "Please enter all billing fields";
				// with all billing fields blank neither test runs and billing is skipped.
				if (!(validateFields(bFirstName) && validateFields(bLastName) && validateFields(bPhoneNumber) && validateFields(bEmail) && validateFields(bAddress))) {
					result = false;
					showToastInCenter("Please enter all billing fields");
				} else if (!ALCUtils.validateEmail(bEmail)) {
					result = false;
					showToastInCenter("Please enter valid email");
				}
			}
		}

		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the address button that was disabled when the map screen was launched.
		sAddress.setEnabled(true);
	}

	/**
	 * Both overloads treat text that is only whitespace as empty, matching the trim applied when
	 * values are saved.
	 */
	private boolean validateFields(Button field) {
		return (!TextUtils.isEmpty(field.getText().toString().trim()));
	}

	private boolean validateFields(EditText field) {
		return (!TextUtils.isEmpty(field.getText().toString().trim()));
	}

	@Override
	protected void onCloseClick() {
		finish();
	}

	/**
	 * getCurrentFocus returns null when no view holds focus; the resulting exception is caught and
	 * printed, so callers never see it.
	 */
	private void hideSoftKeyboard() {
		try {
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(PersonalDetailActivity.this.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bag as indented JSON to standard output through Jackson; on a serialization error
	 * the stack trace is printed, then whatever had been written so far.
	 */
	public void printShoppingBag() {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
		StringWriter stringWriter = new StringWriter();
		try {
			objectMapper.writeValue(stringWriter, mShoppingBag);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println(stringWriter.toString());
	}

}
