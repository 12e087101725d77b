/*
 * Returns fixed cache file names from static methods. Two of them are String.format patterns with
 * one %s, and createFileName derives a stable name from a URL's hash.
 */
package com.belvinor.cache;

/**
 * Names of the files in which the app caches the backend's replies.
 */
public class FileCache {

	public static String ABOUTUS_HTML() {
		return "aboutus.html";
	}

	public static String ABOUTUS_JSON() {
		return "aboutus.json";
	}

	public static String ARTICLE_XML() {
		return "article.xml";
	}

	public static String BANNERS_JSON() {
		return "banners.json";
	}

	public static String BRANCHES_JSON() {
		return "branches.json";
	}

	public static String CONTACTS_JSON() {
		return "contacts.json";
	}

	public static String EVENT_JSON() {
		return "event.json";
	}

	public static String GALLERY_JSON() {
		return "gallery.json";
	}

	public static String INSTALLATION_JSON() {
		return "installation.json";
	}

	public static String LINKS_JSON() {
		return "links.json";
	}

	public static String LOGIN_RESTID() {
		return "login_restid.json";
	}

	public static String NOTIFICATION_JSON() {
		return "notification.json";
	}

	public static String ORDER_SETTINGS() {
		return "order_settings.json";
	}

	public static String PROMOTION_JSON() {
		return "promotion.json";
	}

	public static String RSS_JSON() {
		return "rss.json";
	}

	public static String SHOPPING_BAG() {
		return "shopping_bag.json";
	}

	/** Page 1 of a directory category; %s is the category id. The name holds "menu", so a version change drops it too. */
	public static String SUB_DIRECTORY_JSON() {
		return "directory_menu_%s.json";
	}

	/** Page 1 of a menu category; %s is the category id. */
	public static String SUB_MENU_JSON() {
		return "menu_%s.json";
	}

	public static String WPAPI_JSON() {
		return "wpapi.json";
	}

	/** A file name for an image URL: the same URL always gives the same name. */
	public static String createFileName(String url) {
		// Appends .png whatever the image's real format is; BitmapFactory detects the format from
		// the content, not from the name.
		return createRssFileName(url) + ".png";
	}

	/** A file name, without extension, for an image URL. */
	public static String createRssFileName(String url) {
		// String.valueOf turns a null url into "null", so null gets a name instead of throwing.
		// The name is the hex form of String.hashCode, so a hash of -1 gives "ffffffff". Different
		// URLs can share a hash, and then they share a file.
		return Integer.toHexString(String.valueOf(url).hashCode());
	}
}
