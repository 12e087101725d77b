package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;
import java.math.BigDecimal;

/** Stand-in for the PayPal SDK's payment request (a billing service that can't be had); the PaymentActivity stand-in reads none of it. */
public class PayPalPayment implements Parcelable {
	public PayPalPayment(BigDecimal paymentAmount, String paymentCurrency, String paymentDescription) {
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing; the SDK's payment parcels its fields.
	 */
	public void writeToParcel(Parcel dest, int flags) {
	}
}
