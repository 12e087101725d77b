package com.belvinor.cache;

import android.graphics.Bitmap;

public class SimpleImageLoadingListener {
    public SimpleImageLoadingListener() {  }
    public void onLoadingComplete(Bitmap loadedImage) { }
    public void onLoadingFailed() { }
}
