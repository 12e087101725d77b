package com.belvinor.parse;

import android.graphics.Bitmap;

public class Tab {
    public String getImageDate() { return null; }
    public String getImgUrl() { return null; }
    public String getImgUrl2x() { return null; }
    public int getTabBadgeCount() { return 0; }
    public Bitmap getTabBitmap() { return null; }
    private String type, title, target;
    public String getTarget() { return target; }
    public String getTitle() { return title; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setTitle(String title) { this.title = title; }
    public void setTarget(String target) { this.target = target; }
}
