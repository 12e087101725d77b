package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class ThemeInfo implements Parcelable {
    public String getSlideHeaderBG() { return null; }
    public String getSlideHeaderFont() { return null; }
    public String getSlideHeaderLine() { return null; }
    public List<Tab> getTabsList() { return null; }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
