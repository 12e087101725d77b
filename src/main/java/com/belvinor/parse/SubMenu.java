/*
 * Holds one menu or directory entry, and fill can run more than once on the same object.
 * distanceWithUnit, usingCart, subMenuType and validParse come only from setters, never from the
 * JSON. The entry is carried between screens as a Parcelable whose write order and read order must
 * match exactly.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An item of a menu or directory: the list row, then its detail page. Text fields are never null
 * ("" when absent); a latitude or longitude of NaN means no location.
 */
public class SubMenu extends MultiTierMenu implements Parcelable {

	private static final long serialVersionUID = 1L;

	private String menuID = "";
	private String title = "";
	private String synopsis = "";
	private String description = "";
	private String price = "";
	private String specialPrice = "";
	private String thumbnailImageURL = "";
	private String originalImageURL = "";
	private String mediaURL = "";
	private String shareURL = "";
	private String imageDate = "";
	private String address = "";
	private String phone = "";
	/**
	 * NaN rather than 0 marks a missing location, because 0,0 is a real point. Test with
	 * Double.isNaN, since NaN == NaN is false.
	 */
	private double latitude = Double.NaN;
	private double longitude = Double.NaN;
	private boolean inStock;
	/**
	 * Starts true, so an entry whose JSON never says "visible" is shown.
	 */
	private boolean isVisibleMenu = true;
	private String distanceWithUnit = "";
	private boolean usingCart;
	/**
	 * The only text field with no "" default: it stays null until setSubMenuType runs. A null
	 * survives the parcel round trip as a null array element.
	 */
	private String subMenuType;
	/**
	 * Set only through the package-level setter, so parsing code in this package decides its
	 * value. It is parcelled along with the other flags.
	 */
	private boolean validParse;

	public SubMenu() {
	}

	/**
	 * Takes the fields that json holds; those it lacks keep their value, so a detail reply adds to
	 * the list row's data.
	 */
	void fill(JSONObject json) {
		// Each optString passes the current value as its fallback, so a key absent from this reply
		// leaves the field unchanged. For example, if the list reply set title to "Soup" and the
		// detail reply has no title, title stays "Soup" while description is filled.
		menuID = json.optString("menu_id", menuID);
		title = json.optString("title", title);
		synopsis = json.optString("synopsis", synopsis);
		description = json.optString("description", description);
		price = json.optString("price", price);
		specialPrice = json.optString("special_price", specialPrice);
		thumbnailImageURL = json.optString("thumbnail", thumbnailImageURL);
		originalImageURL = json.optString("image", originalImageURL);
		mediaURL = json.optString("media_url", mediaURL);
		shareURL = json.optString("share_url", shareURL);
		imageDate = json.optString("image_date", imageDate);
		address = json.optString("address", address);
		phone = json.optString("phone", phone);
		// optDouble falls back to the current value when the key is missing or not a number. That
		// value is NaN at first, so a detail reply without coordinates keeps any the list reply
		// gave.
		latitude = json.optDouble("latitude", latitude);
		longitude = json.optDouble("longitude", longitude);
		inStock = json.optBoolean("in_stock", inStock);
		isVisibleMenu = json.optBoolean("visible", isVisibleMenu);
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getDistanceWithUnit() {
		return distanceWithUnit;
	}

	public String getImageDate() {
		return imageDate;
	}

	public boolean getIsVisibleMenu() {
		return isVisibleMenu;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMediaURL() {
		return mediaURL;
	}

	public String getMenuID() {
		return menuID;
	}

	public String getOriginalImageURL() {
		return originalImageURL;
	}

	public String getPhone() {
		return phone;
	}

	public String getPrice() {
		return price;
	}

	public String getShareURL() {
		return shareURL;
	}

	public String getSpecialPrice() {
		return specialPrice;
	}

	public String getSubMenuType() {
		return subMenuType;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public String getThumbnailImageURL() {
		return thumbnailImageURL;
	}

	public String getTitle() {
		return title;
	}

	public boolean isInStock() {
		return inStock;
	}

	public boolean isUsingCart() {
		return usingCart;
	}

	public boolean isValidParse() {
		return validParse;
	}

	void setValidParse(boolean validParse) {
		this.validParse = validParse;
	}

	public void setDistanceWithUnit(String distanceWithUnit) {
		this.distanceWithUnit = distanceWithUnit;
	}

	public void setSubMenuType(String subMenuType) {
		this.subMenuType = subMenuType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUsingCart(boolean usingCart) {
		this.usingCart = usingCart;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Fifteen strings in a fixed order. createFromParcel reads them back by index 0 to 14, so
		// adding, removing or moving a field means editing both lists together.
		dest.writeStringArray(new String[] { menuID, title, synopsis, description, price, specialPrice,
				thumbnailImageURL, originalImageURL, mediaURL, shareURL, imageDate, address, phone,
				distanceWithUnit, subMenuType });
		// The two doubles and then the boolean array follow the strings, and createFromParcel must
		// read them in this same order.
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeBooleanArray(new boolean[] { inStock, isVisibleMenu, usingCart, validParse });
	}

	public static final Parcelable.Creator<SubMenu> CREATOR = new Parcelable.Creator<SubMenu>() {
		public SubMenu createFromParcel(Parcel in) {
			SubMenu subMenu = new SubMenu();
			String[] texts = in.createStringArray();
			subMenu.menuID = texts[0];
			subMenu.title = texts[1];
			subMenu.synopsis = texts[2];
			subMenu.description = texts[3];
			subMenu.price = texts[4];
			subMenu.specialPrice = texts[5];
			subMenu.thumbnailImageURL = texts[6];
			subMenu.originalImageURL = texts[7];
			subMenu.mediaURL = texts[8];
			subMenu.shareURL = texts[9];
			subMenu.imageDate = texts[10];
			subMenu.address = texts[11];
			subMenu.phone = texts[12];
			subMenu.distanceWithUnit = texts[13];
			subMenu.subMenuType = texts[14];
			subMenu.latitude = in.readDouble();
			subMenu.longitude = in.readDouble();
			// The index order (inStock, isVisibleMenu, usingCart, validParse) matches the array
			// written in writeToParcel.
			boolean[] flags = in.createBooleanArray();
			subMenu.inStock = flags[0];
			subMenu.isVisibleMenu = flags[1];
			subMenu.usingCart = flags[2];
			subMenu.validParse = flags[3];
			return subMenu;
		}

		public SubMenu[] newArray(int size) {
			return new SubMenu[size];
		}
	};
}
