package com.belvinor.parse;

import java.util.ArrayList;

public class BannerInfo {
    public ArrayList<Banner> getBannerList() { return null; }
    public String getBgImageDate() { return null; }
    public String getBgImageUrl() { return null; }
}
