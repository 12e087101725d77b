/*
 * A plain holder for one parsed item. RssReader's handler, in the same package, writes the
 * package-private fields directly, and other callers only read them through the getters.
 */
package com.belvinor.rss;

import java.util.Date;

/** One RSS item; text left out of the feed stays null, except the thumbnail URL, which is then "". */
public class RssItem {
	String title;
	String link;
	String description;
	String content;
	Date pubDate;
	String thumbnail = "";

	public RssItem() {
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}
}
