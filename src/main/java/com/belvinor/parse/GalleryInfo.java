package com.belvinor.parse;

import java.util.List;

public class GalleryInfo {
    public String getAlbumID() { return null; }
    public String getAlbumName() { return null; }
    public List<Gallery> getImageList() { return null; }
    public int getTotalImageCount() { return 0; }
    public int getTotolPageCount() { return 0; }
}
