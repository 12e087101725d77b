package com.belvinor.cache;

import android.app.Activity;
import android.widget.ImageView;

public class GalleryImageLoader {
    public GalleryImageLoader(Activity context) {  }
    public void clearCache() { }
    public void DisplayImage(String thumbnailImageUrl, ImageView thumbImage, String gridThumbImageName, SimpleImageLoadingListener simpleImageLoadingListener) { }
    public void setDefaultImageStub(int i) { }
}
