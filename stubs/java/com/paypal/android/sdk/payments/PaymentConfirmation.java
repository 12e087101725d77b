package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
    public JSONObject toJSONObject() { return null; }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
