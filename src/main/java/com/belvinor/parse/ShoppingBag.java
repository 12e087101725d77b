package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class ShoppingBag implements Parcelable {
    public ShoppingBag() {  }
    public void addProductItem(ProductItem productItem) { }
    public BillingInfo getBillingInfo() { return null; }
    public String getDeliveryType() { return null; }
    public List<ProductItem> getItems() { return null; }
    public String getSelectedBranch() { return null; }
    public ShippingInfo getShippingInfo() { return null; }
    public double getTotalPrice() { return 0d; }
    public void setBillingInfo(BillingInfo billingInfo) { }
    public void setComment(String str) { }
    public void setCurrencyCode(String currencyCode) { }
    public void setDeliveryType(String type) { }
    public void setPickupInfo(PickupInfo pickInfo) { }
    public void setSelectedBranch(String id) { }
    public void setSelectedPaymentMethod(Object object) { }
    public void setShippingInfo(ShippingInfo shippingInfo) { }
    public void setTotalPrice(double totalProductsPrice) { }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
