package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class Article implements Parcelable {
    public Article() {  }
    public int getCommentCount() { return 0; }
    public String getDescription() { return null; }
    public String getFeatureImageBig() { return null; }
    public String getFeatureImageSmall() { return null; }
    public List<?> getGallayImageList() { return null; }
    public String getGuid() { return null; }
    public String getPubDate() { return null; }
    public String getSynopsis() { return null; }
    public String getTitle() { return null; }
    public String getWebLink() { return null; }
    public boolean isGImagesAvailable() { return false; }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
