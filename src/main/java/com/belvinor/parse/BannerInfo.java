/*
 * Built by parseBannerResponse from "bg_image_url" and "bg_image_date". The parser then appends
 * each banner, in reply order, to the live list that getBannerList returns.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/**
 * The banners reply: the background image and the banners.
 */
public class BannerInfo {

	private ArrayList<Banner> bannerList = new ArrayList<Banner>();
	private String bgImageUrl, bgImageDate;

	public BannerInfo(String bgImageUrl, String bgImageDate) {
		this.bgImageUrl = bgImageUrl;
		this.bgImageDate = bgImageDate;
	}

	public ArrayList<Banner> getBannerList() { return bannerList; }
	public String getBgImageDate() { return bgImageDate; }
	public String getBgImageUrl() { return bgImageUrl; }
}
