package com.belvinor.parse;

import android.graphics.Bitmap;

public class Tab {
    public String getImageDate() { return null; }
    public String getImgUrl() { return null; }
    public String getImgUrl2x() { return null; }
    public int getTabBadgeCount() { return 0; }
    public Bitmap getTabBitmap() { return null; }
    public String getTarget() { return null; }
    public String getTitle() { return null; }
    public String getType() { return null; }
}
