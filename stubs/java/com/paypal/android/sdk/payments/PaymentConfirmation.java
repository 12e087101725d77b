package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;

/** Stand-in for the PayPal SDK's proof of payment; the PaymentActivity stand-in never pays, so none is ever made. */
public class PaymentConfirmation implements Parcelable {
	public JSONObject toJSONObject() {
		// Empty, unlike the SDK's proof-of-payment JSON.
		return new JSONObject();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	}
}
