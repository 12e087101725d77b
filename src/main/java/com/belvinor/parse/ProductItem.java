package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class ProductItem implements Parcelable {
    public ProductItem() {  }
    public void addSelectedAddon(Addon newAddon) { }
    public String getProductId() { return null; }
    public String getProductName() { return null; }
    public String getQuantity() { return null; }
    public List<Addon> getSelectedAddons() { return null; }
    public Price getSelectedPrice() { return null; }
    public double getSubTotalPrice() { return 0d; }
    public void setProductId(String menuID) { }
    public void setProductName(String title) { }
    public void setQuantity(String quantity) { }
    public void setSelectedPrice(Price p) { }
    public void setSubTotalPrice(double totalPrice) { }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
