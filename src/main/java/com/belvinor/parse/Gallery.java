/*
 * Immutable image entry built by parseGalleryImagesResponse from the thumbnail, large-image and
 * caption keys named in ImageGalleryActivity. The fixed serialVersionUID lets the Intent extra be
 * read back on the receiving side.
 */
package com.belvinor.parse;

import java.io.Serializable;

/**
 * One image of a gallery page; Serializable because the gallery hands its list to
 * ImagePagedActivity in an Intent.
 */
public class Gallery implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String thumbnailImageUrl, detailImageUrl, description;

	public Gallery(String thumbnailImageUrl, String detailImageUrl, String description) {
		this.thumbnailImageUrl = thumbnailImageUrl;
		this.detailImageUrl = detailImageUrl;
		this.description = description;
	}

	public String getThumbnailImageUrl() { return thumbnailImageUrl; }
	public String getDetailImageUrl() { return detailImageUrl; }
	public String getDescription() { return description; }
}
