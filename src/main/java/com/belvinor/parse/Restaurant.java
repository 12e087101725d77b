package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

public class Restaurant implements Parcelable {
    public String getAddress() { return null; }
    public String getBranchName() { return null; }
    public double getDistance() { return 0d; }
    public String getDistanceWithUnit() { return null; }
    public String getEmail() { return null; }
    public String getHours() { return null; }
    public double getLatitude() { return 0d; }
    public double getLongitude() { return 0d; }
    public String getPhone() { return null; }
    public void setDistance(double dist) { }
    public void setDistanceWithUnit(String str) { }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
