/*
 * Wraps the feed list as given. The field is final, so the reference never changes after
 * construction.
 */
package com.belvinor.parse;

import java.util.List;

/** The rss.php reply: the restaurant's feed categories, null when the reply has none. */
public class RSSInfo {
	private final List<Rss> rssList;

	public RSSInfo(List<Rss> rssList) {
		this.rssList = rssList;
	}

	public List<Rss> getRssList() {
		return rssList;
	}
}
