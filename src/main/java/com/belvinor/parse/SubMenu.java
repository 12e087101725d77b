package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

public class SubMenu extends MultiTierMenu implements Parcelable {
    public SubMenu() {  }
    public String getAddress() { return null; }
    public String getDescription() { return null; }
    public String getDistanceWithUnit() { return null; }
    public String getImageDate() { return null; }
    public boolean getIsVisibleMenu() { return false; }
    public double getLatitude() { return 0d; }
    public double getLongitude() { return 0d; }
    public String getMediaURL() { return null; }
    public String getMenuID() { return null; }
    public String getOriginalImageURL() { return null; }
    public String getPhone() { return null; }
    public String getPrice() { return null; }
    public String getShareURL() { return null; }
    public String getSpecialPrice() { return null; }
    public String getSubMenuType() { return null; }
    public String getSynopsis() { return null; }
    public String getThumbnailImageURL() { return null; }
    public String getTitle() { return null; }
    public boolean isInStock() { return false; }
    public boolean isUsingCart() { return false; }
    public boolean isValidParse() { return false; }
    public void setDistanceWithUnit(String str) { }
    public void setSubMenuType(String str) { }
    public void setTitle(String searchQuery) { }
    public void setUsingCart(boolean usingCart) { }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
