/*
 * A branch holder that is either built empty or from its details, then given a distance through
 * setters, and is parcelled field by field. Strings start empty and coordinates start as NaN, so
 * an instance built with no arguments reads as unknown.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One branch of the restaurant: contact details, hours (HTML) and coordinates (NaN when unknown).
 */
public class Restaurant implements Parcelable {

	private String branchName = "", address = "", email = "", phone = "", hours = "";
	private double latitude = Double.NaN, longitude = Double.NaN;
	/**
	 * Distance and its text stay at 0 and empty until setDistance and setDistanceWithUnit fill
	 * them; the constructors never set them.
	 */
	private double distance = 0;
	private String distanceWithUnit = "";

	/**
	 * Leaves every field at its default: empty strings, NaN coordinates and zero distance.
	 */
	public Restaurant() {
	}

	public Restaurant(String branchName, String address, String email, String phone, String hours,
			double latitude, double longitude) {
		this.branchName = branchName;
		this.address = address;
		this.email = email;
		this.phone = phone;
		this.hours = hours;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public String getBranchName() {
		return branchName;
	}

	public double getDistance() {
		return distance;
	}

	public String getDistanceWithUnit() {
		return distanceWithUnit;
	}

	public String getEmail() {
		return email;
	}

	public String getHours() {
		return hours;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPhone() {
		return phone;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setDistanceWithUnit(String distanceWithUnit) {
		this.distanceWithUnit = distanceWithUnit;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match createFromParcel exactly: five strings, then latitude, longitude
	 * and distance, then the distance text.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(branchName);
		dest.writeString(address);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(hours);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(distance);
		dest.writeString(distanceWithUnit);
	}

	public static final Parcelable.Creator<Restaurant> CREATOR = new Parcelable.Creator<Restaurant>() {
		public Restaurant createFromParcel(Parcel in) {
			// Java evaluates arguments from left to right, so the seven reads follow the write
			// order. Distance and its text are not constructor arguments and are read afterwards.
			Restaurant r = new Restaurant(in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readDouble(), in.readDouble());
			r.distance = in.readDouble();
			r.distanceWithUnit = in.readString();
			return r;
		}

		public Restaurant[] newArray(int size) {
			return new Restaurant[size];
		}
	};
}
