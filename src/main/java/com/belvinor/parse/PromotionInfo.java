/*
 * Builds a coupon from one JSON object and carries it between screens as an array of eleven
 * strings. The constructor reads nine fields from the reply. The redeem and share dates start
 * empty and are set afterwards through the setters. writeToParcel and the private Parcel
 * constructor must list the fields in the same order, because the array is read back by position.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvinor.util.DateUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * One coupon of the coupons reply. The redeem and share dates are this device's own, merged in
 * from the local records by JSONResponseParseHandler.parsePromotionsResponse.
 */
public class PromotionInfo implements Parcelable {

	private String promotionID, promotionOffer, promotionDescription, promotionExpiryDate, promotionImage,
			promoImageDate, promoRedeemStatus, promoRedeemType, promoShareUrl;
	/**
	 * These start empty rather than null, so callers can test them with isEmpty before anything
	 * sets them.
	 */
	private String promoRedeemDate = "", promoShareToRedeemDate = "";

	public PromotionInfo(JSONObject coupon) {
		promotionID = coupon.optString("id");
		promotionOffer = coupon.optString("offer");
		promotionDescription = coupon.optString("description");
		promotionExpiryDate = coupon.optString("expiry_date");
		promotionImage = coupon.optString("image_url");
		promoImageDate = coupon.optString("image_date");
		// A missing redeem_status defaults to "true" and a missing redeem_type to "None"; every
		// other missing key gives an empty string.
		promoRedeemStatus = coupon.optString("redeem_status", "true");
		promoRedeemType = coupon.optString("redeem_type", "None");
		promoShareUrl = coupon.optString("share_url");
	}

	private PromotionInfo(Parcel in) {
		// Indices 0 to 10 follow the order used in writeToParcel. A new field must take the same
		// index in both places, or every later field reads the wrong value.
		String[] values = in.createStringArray();
		promotionID = values[0]; promotionOffer = values[1]; promotionDescription = values[2];
		promotionExpiryDate = values[3]; promotionImage = values[4]; promoImageDate = values[5];
		promoRedeemStatus = values[6]; promoRedeemType = values[7]; promoShareUrl = values[8];
		promoRedeemDate = values[9]; promoShareToRedeemDate = values[10];
	}

	public String getPromoImageDate() { return promoImageDate; }
	public String getPromoRedeemDate() { return promoRedeemDate; }
	public String getPromoRedeemStatus() { return promoRedeemStatus; }
	public String getPromoRedeemType() { return promoRedeemType; }
	public String getPromoShareToRedeemDate() { return promoShareToRedeemDate; }
	public String getPromoShareUrl() { return promoShareUrl; }
	public String getPromotionDescription() { return promotionDescription; }
	public String getPromotionExpiryDate() { return promotionExpiryDate; }
	public String getPromotionID() { return promotionID; }
	public String getPromotionImage() { return promotionImage; }
	public String getPromotionOffer() { return promotionOffer; }

	/** The redeem date (as written by DateUtils.getCurrentDate) in ms, or 0 if it can't be read. */
	public long getPromoRedeemDateTimestamp() {
		Date date = DateUtils.dateFromString(promoRedeemDate, DateUtils.CURRENT_DATE_FORMAT);
		return date != null ? date.getTime() : 0;
	}

	/**
	 * Stored as given. getPromoRedeemDateTimestamp parses this value with
	 * DateUtils.CURRENT_DATE_FORMAT, so the string must use that format to give a timestamp.
	 */
	public void setPromoRedeemDate(String redeemDateStr) { promoRedeemDate = redeemDateStr; }
	public void setPromoShareToRedeemDate(String currentDate) { promoShareToRedeemDate = currentDate; }

	public int describeContents() { return 0; }

	public void writeToParcel(Parcel dest, int flags) {
		// Eleven strings, in the order the Parcel constructor reads them back.
		dest.writeStringArray(new String[] { promotionID, promotionOffer, promotionDescription, promotionExpiryDate,
				promotionImage, promoImageDate, promoRedeemStatus, promoRedeemType, promoShareUrl, promoRedeemDate,
				promoShareToRedeemDate });
	}

	/**
	 * createFromParcel hands the parcel to the private constructor, which reads the single string
	 * array.
	 */
	public static final Parcelable.Creator<PromotionInfo> CREATOR = new Parcelable.Creator<PromotionInfo>() {
		public PromotionInfo createFromParcel(Parcel in) { return new PromotionInfo(in); }
		public PromotionInfo[] newArray(int size) { return new PromotionInfo[size]; }
	};
}
