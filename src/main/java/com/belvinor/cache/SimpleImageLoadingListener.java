/*
 * Empty callbacks for the end of an image load, so a subclass overrides only the outcome it cares
 * about.
 */
package com.belvinor.cache;

import android.graphics.Bitmap;

/**
 * Hears how ImageLoader.DisplayImage ends; callers override what they need.
 */
public class SimpleImageLoadingListener {

	public void onLoadingComplete(Bitmap loadedImage) {
	}

	public void onLoadingFailed() {
	}
}
