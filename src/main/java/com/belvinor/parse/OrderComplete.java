package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderComplete implements Parcelable {
    public OrderComplete() {  }
    public Language getLanguage() { return null; }
    public OrderInfo getOrderInfo() { return null; }
    public ServerMaintainance getServer_maintenance() { return null; }
    public boolean isSuccess() { return false; }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
