package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

public class WPAPI implements Parcelable {
    public String getArticleDetail() { return null; }
    public String getArticles() { return null; }
    public String getComments() { return null; }
    public String getLatest() { return null; }
    public String getPostComment() { return null; }
    public String getSearch() { return null; }
    public String getServer() { return null; }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
