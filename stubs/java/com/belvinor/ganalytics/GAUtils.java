package com.belvinor.ganalytics;


public class GAUtils {
    public static void trackDetailEvent(String category, String label, String action) { }
    public static void trackDetailPageView(String page, String detail) { }
    public static void trackEvent(String category, String action) { }
    public static void trackPageView(String str) { }
}
