/*
 * Page holder built by parseGalleryImagesResponse. The album ID, name and totals are fixed at
 * construction, with the totals 0 when the reply lacks them (through optInt). The parser then
 * appends the page's images, in reply order, to the live list from getImageList.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/**
 * One page of the gallery reply: its images, the album they belong to and the paging counts.
 */
public class GalleryInfo {

	private final String albumID, albumName;
	private final int totalImageCount, totalPageCount;
	private ArrayList<Gallery> imageList = new ArrayList<Gallery>();

	public GalleryInfo(String albumID, String albumName, int totalImageCount, int totalPageCount) {
		this.albumID = albumID;
		this.albumName = albumName;
		this.totalImageCount = totalImageCount;
		this.totalPageCount = totalPageCount;
	}

	public String getAlbumID() { return albumID; }
	public String getAlbumName() { return albumName; }
	public ArrayList<Gallery> getImageList() { return imageList; }
	public int getTotalImageCount() { return totalImageCount; }
	public int getTotalPageCount() { return totalPageCount; }
}
