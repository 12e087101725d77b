/*
 * Wraps the shared ImageLoader for one activity. Each DisplayImage records the file name and sets
 * this gallery's stub on the singleton before loading, and clearCache deletes only the recorded
 * files.
 */
package com.belvinor.cache;

import android.app.Activity;
import android.widget.ImageView;

import java.io.File;
import java.util.HashSet;

/**
 * Loads the gallery's thumbnails through ImageLoader with the gallery's own stub image, and
 * remembers which files it loaded so that clearCache can delete them.
 */
public class GalleryImageLoader {

	private final Activity mActivity;
	private final HashSet<String> mImageNames = new HashSet<String>();
	private int mStubId = -1;

	public GalleryImageLoader(Activity activity) {
		mActivity = activity;
	}

	public void setDefaultImageStub(int stubId) {
		mStubId = stubId;
	}

	public void DisplayImage(String thumbnailImageUrl, ImageView thumbImage, String gridThumbImageName, SimpleImageLoadingListener simpleImageLoadingListener) {
		mImageNames.add(gridThumbImageName);
		// ImageLoader reads its stub at call time, so setting it right before the load keeps
		// another screen's stub from showing in this gallery.
		ImageLoader.getInstance().setDefaultStub(mStubId);
		ImageLoader.getInstance().DisplayImage(thumbnailImageUrl, mActivity, thumbImage, gridThumbImageName, simpleImageLoadingListener);
	}

	/** Deletes the thumbnails loaded so far, so that they are fetched again. */
	public void clearCache() {
		for (String imageName : mImageNames) {
			new File(ImageLoader.getInstance().getImageDirectory(), imageName).delete();
		}
		mImageNames.clear();
	}
}
