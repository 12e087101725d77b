/*
 * Parcelable model of one article, so it can travel between screens in an Intent or Bundle.
 * writeToParcel and CREATOR have to stay in step: eight strings as one array, then the comment
 * count, then the gallery list. A new field must go into both, at the same position.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One WordPress article: the list fields come with the article pages, the description, gallery
 * and comment count with the article detail. The gallery is the list of image URLs.
 */
public class Article implements Parcelable {

	/**
	 * Package-private so a parser in this package can fill them; they start as "", so the getters
	 * return no null before filling.
	 */
	String guid = "", title = "", synopsis = "", description = "", pubDate = "", webLink = "",
			featureImageSmall = "", featureImageBig = "";
	int commentCount = 0;
	ArrayList<String> galleryImageList = new ArrayList<String>();

	public Article() {
	}

	public int getCommentCount() {
		return commentCount;
	}

	public String getDescription() {
		return description;
	}

	public String getFeatureImageBig() {
		return featureImageBig;
	}

	public String getFeatureImageSmall() {
		return featureImageSmall;
	}

	public List<String> getGalleryImageList() {
		return galleryImageList;
	}

	public String getGuid() {
		return guid;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public String getTitle() {
		return title;
	}

	public String getWebLink() {
		return webLink;
	}

	/**
	 * True when at least one gallery URL was read.
	 */
	public boolean isGImagesAvailable() {
		return galleryImageList.size() > 0;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { guid, title, synopsis, description, pubDate, webLink,
				featureImageSmall, featureImageBig });
		dest.writeInt(commentCount);
		dest.writeStringList(galleryImageList);
	}

	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		public Article createFromParcel(Parcel in) {
			Article a = new Article();
			// The indices follow the array order written in writeToParcel; e.g. s[3] is the
			// description.
			String[] s = in.createStringArray();
			a.guid = s[0];
			a.title = s[1];
			a.synopsis = s[2];
			a.description = s[3];
			a.pubDate = s[4];
			a.webLink = s[5];
			a.featureImageSmall = s[6];
			a.featureImageBig = s[7];
			a.commentCount = in.readInt();
			// Appends into the list that the new Article already holds, so the gallery comes back
			// in its written order.
			in.readStringList(a.galleryImageList);
			return a;
		}

		public Article[] newArray(int size) {
			return new Article[size];
		}
	};
}
