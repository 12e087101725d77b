/*
 * A mutable list of parsed items, which RssReader's handler fills in feed order through the
 * getter.
 */
package com.belvinor.rss;

import java.util.ArrayList;

/** The items of one RSS 2.0 channel, in feed order. */
public class RssFeed {
	private final ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

	public ArrayList<RssItem> getRssItems() {
		return rssItems;
	}
}
