/*
 * Immutable value for one banner, built by parseBannerResponse from "id", "image_url" and
 * "image_date". The fixed serialVersionUID keeps a saved instance readable as long as the fields
 * stay the same.
 */
package com.belvinor.parse;

import java.io.Serializable;

/**
 * One banner of the banners reply; Serializable so that BannerPageFragment can keep it in its arguments.
 */
public class Banner implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String bannerID, bannerImageUrl, bannerImageDate;

	public Banner(String bannerID, String bannerImageUrl, String bannerImageDate) {
		this.bannerID = bannerID;
		this.bannerImageUrl = bannerImageUrl;
		this.bannerImageDate = bannerImageDate;
	}

	public String getBannerID() { return bannerID; }
	public String getBannerImageUrl() { return bannerImageUrl; }
	public String getBannerImageDate() { return bannerImageDate; }
}
