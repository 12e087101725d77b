/*
 * Immutable set of API strings: a server base plus path formats that callers append to it. The
 * constructor is the only way to set them, and the parcel round trip also goes through it.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The restaurant's WordPress API: the server base and the path formats appended to it
 * (latest: page; articles: category id, page; search: query, page; article detail: guid;
 * comments: guid, page; post comment: a plain path).
 */
public class WPAPI implements Parcelable {

	/**
	 * The constructor always overwrites these "" initial values, so a field holds null whenever
	 * null is passed in.
	 */
	private String server = "", latest = "", articles = "", search = "", articleDetail = "",
			comments = "", postComment = "";

	public WPAPI(String server, String latest, String articles, String search,
			String articleDetail, String comments, String postComment) {
		this.server = server;
		this.latest = latest;
		this.articles = articles;
		this.search = search;
		this.articleDetail = articleDetail;
		this.comments = comments;
		this.postComment = postComment;
	}

	public String getArticleDetail() {
		return articleDetail;
	}

	public String getArticles() {
		return articles;
	}

	public String getComments() {
		return comments;
	}

	public String getLatest() {
		return latest;
	}

	public String getPostComment() {
		return postComment;
	}

	public String getSearch() {
		return search;
	}

	public String getServer() {
		return server;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { server, latest, articles, search, articleDetail,
				comments, postComment });
	}

	public static final Parcelable.Creator<WPAPI> CREATOR = new Parcelable.Creator<WPAPI>() {
		public WPAPI createFromParcel(Parcel in) {
			String[] s = in.createStringArray();
			// Indices 0 to 6 follow the order writeToParcel wrote: server, latest, articles,
			// search, articleDetail, comments, postComment. Keep the two lists aligned.
			return new WPAPI(s[0], s[1], s[2], s[3], s[4], s[5], s[6]);
		}

		public WPAPI[] newArray(int size) {
			return new WPAPI[size];
		}
	};
}
