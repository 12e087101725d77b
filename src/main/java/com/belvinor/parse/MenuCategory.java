/*
 * Builds a category row from one JSON object. Every field comes from optString, so a missing key
 * gives an empty string instead of an exception.
 */
package com.belvinor.parse;

import org.json.JSONObject;

/**
 * A category of a menu or directory listing; opening it lists its own items and categories.
 */
public class MenuCategory extends MultiTierMenu {

	/**
	 * Kept fixed, because changing it makes rows serialized earlier fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	private String categoryId;
	private String title;
	private String thumbnailImageURL;
	private String imageDate;

	MenuCategory(JSONObject json) {
		categoryId = json.optString("cat_id");
		title = json.optString("title");
		thumbnailImageURL = json.optString("thumbnail");
		imageDate = json.optString("image_date");
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getImageDate() {
		return imageDate;
	}

	public String getThumbnailImageURL() {
		return thumbnailImageURL;
	}

	public String getTitle() {
		return title;
	}
}
