package com.google.ads;


public class AdSize {
    public static AdSize BANNER;
    public static AdSize SMART_BANNER;
}
