package com.belvinor.cache;

import android.app.Activity;
import android.widget.ImageView;

public class ImageLoader {
    public static ImageLoader getInstance() { return null; }
    public void clearCompleteApplicationData() { }
    public void clearSDCardFiles() { }
    public void DisplayImage(String qrCode, Activity activity, ImageView barcodeImage, String imageName, SimpleImageLoadingListener simpleImageLoadingListener) { }
    public String getBitmapLoacation(String str, String previewImageName) { return null; }
    public boolean isFileExits(String previewImageName) { return false; }
    public String moveFileToSDCard(String originalImgPath) { return null; }
    public void setDefualtStub(int i) { }
}
