package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

public class PromotionInfo implements Parcelable {
    public String getPromoImageDate() { return null; }
    public String getPromoRedeemDate() { return null; }
    public long getPromoRedeemDateTimestamp() { return 0; }
    public String getPromoRedeemStatus() { return null; }
    public String getPromoRedeemType() { return null; }
    public String getPromoShareToRedeemDate() { return null; }
    public String getPromoShareUrl() { return null; }
    public String getPromotionDescription() { return null; }
    public String getPromotionExpiryDate() { return null; }
    public String getPromotionID() { return null; }
    public String getPromotionImage() { return null; }
    public String getPromotionOffer() { return null; }
    public void setPromoRedeemDate(String redeemDateStr) { }
    public void setPromoShareToRedeemDate(String currentDate) { }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
