package com.belvinor.util;

import java.util.Date;

public class DateUtils {
    public static Date dateFromString(String promotionExpiryDate, String str) { return null; }
    public static String getCurrentDate() { return null; }
    public static String getFormatedSystemTime(String str, long time) { return null; }
    public static String systemFormatDate(Date date) { return null; }
    public static String systemFormatDate(String eventDateTime, String str) { return null; }
    public static String systemFormatDateTime(String pubDate, String str) { return null; }
}
