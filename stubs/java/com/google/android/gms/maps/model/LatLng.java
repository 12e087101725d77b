package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLng implements Parcelable {
    public double latitude;
    public double longitude;
    public LatLng(double latitude, double longitude) {  }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
