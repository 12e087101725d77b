/*
 * Immutable value holding an id, a title and a URL, all set once by the constructor. There are no
 * setters, so a changed feed needs a new instance.
 */
package com.belvinor.parse;

/** One feed category of the RSS tab: its id, the title the right menu shows, and the feed URL. */
public class Rss {
	private final String id;
	private final String title;
	private final String url;

	public Rss(String id, String title, String url) {
		this.id = id;
		this.title = title;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
