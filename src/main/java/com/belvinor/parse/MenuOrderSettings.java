package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

public class MenuOrderSettings implements Parcelable {
    public MenuOrderSettings() {  }
    public ArrayList<Branches> getBranches() { return null; }
    public String getCurrencyCode() { return null; }
    public int getCurrencyDecimal() { return 0; }
    public String getCurrencySymbol() { return null; }
    public List<DeliveryType> getDeliveryTypeList() { return null; }
    public double getFreeShippingAmount() { return 0d; }
    public String getInstruction_message() { return null; }
    public List<ShippingFee> getShippingFees() { return null; }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
