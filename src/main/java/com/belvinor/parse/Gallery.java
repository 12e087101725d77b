package com.belvinor.parse;


public class Gallery {
    public String getThumbnailImageUrl() { return null; }
}
