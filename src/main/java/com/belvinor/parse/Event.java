package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

public class Event implements Parcelable {
    public String getAddress() { return null; }
    public String getDescription() { return null; }
    public String getEventDateTime() { return null; }
    public String getImageDate() { return null; }
    public double getLatitude() { return 0d; }
    public double getLongitude() { return 0d; }
    public String getMediaURL() { return null; }
    public String getNewsID() { return null; }
    public String getOriginalImageURL() { return null; }
    public String getPhone() { return null; }
    public String getShareURL() { return null; }
    public String getSynopsis() { return null; }
    public String getThumbnailImageURL() { return null; }
    public String getTitle() { return null; }
    public boolean isValidParse() { return false; }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
