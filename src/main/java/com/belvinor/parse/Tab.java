/*
 * Mutable tab description that ThemeInfo's constructor fills from each theme tab object through
 * the setters, plus a bitmap attached later. Only the six strings and the badge count cross a
 * parcel. The private Parcel constructor reads them back in exactly the order writeToParcel writes
 * them.
 */
package com.belvinor.parse;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tab of the theme: its type picks the screen (NavigationUtils.getRequiredActivity), its
 * title names it and its icon shows in the slide menu, the tab bar and More.
 */
public class Tab implements Parcelable {

	private String type;
	private String title;
	private String imgUrl;
	private String imgUrl2x;
	private String imageDate;
	private String target;
	/**
	 * Defaults to 0. ThemeInfo sets it from the optional "badge" key, which gives 0 when that key
	 * is absent.
	 */
	private int tabBadgeCount;
	// Loaded by ThemeActivity from the icon file; not parcelled.
	private Bitmap tabBitmap;

	public Tab() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrl2x() {
		return imgUrl2x;
	}

	public void setImgUrl2x(String imgUrl2x) {
		this.imgUrl2x = imgUrl2x;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getTabBadgeCount() {
		return tabBadgeCount;
	}

	public void setTabBadgeCount(int tabBadgeCount) {
		this.tabBadgeCount = tabBadgeCount;
	}

	public Bitmap getTabBitmap() {
		return tabBitmap;
	}

	public void setTabBitmap(Bitmap tabBitmap) {
		this.tabBitmap = tabBitmap;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	private Tab(Parcel in) {
		// Reads six strings and then the badge count, matching writeToParcel. tabBitmap is not
		// restored, so a tab rebuilt from a parcel has a null bitmap until it is set again.
		type = in.readString();
		title = in.readString();
		imgUrl = in.readString();
		imgUrl2x = in.readString();
		imageDate = in.readString();
		target = in.readString();
		tabBadgeCount = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null, so unset text fields come back as null, not "", on the other
		// side.
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(imgUrl);
		dest.writeString(imgUrl2x);
		dest.writeString(imageDate);
		dest.writeString(target);
		dest.writeInt(tabBadgeCount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static field by name to rebuild tabs, including those in ThemeInfo's
	 * typed list.
	 */
	public static final Parcelable.Creator<Tab> CREATOR = new Parcelable.Creator<Tab>() {
		public Tab createFromParcel(Parcel in) {
			return new Tab(in);
		}

		public Tab[] newArray(int size) {
			return new Tab[size];
		}
	};
}
