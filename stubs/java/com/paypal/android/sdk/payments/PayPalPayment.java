package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;
import java.math.BigDecimal;

public class PayPalPayment implements Parcelable {
    public PayPalPayment(BigDecimal paymentAmount, String paymentCurrency, String paymentDescription) {  }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
