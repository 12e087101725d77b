package com.belvinor.parse;


public class MenuCategory extends MultiTierMenu {
    public String getCategoryId() { return null; }
    public String getImageDate() { return null; }
    public String getThumbnailImageURL() { return null; }
    public String getTitle() { return null; }
}
