package com.belvinor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** The format of getCurrentDate(), so that its text can be read back with dateFromString. */
    public static final String CURRENT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The date that text gives in this pattern, or null if it is null or doesn't parse. */
    public static Date dateFromString(String promotionExpiryDate, String str) {
    	if (promotionExpiryDate == null) return null;
    	try {
    		return new SimpleDateFormat(str, Locale.ENGLISH).parse(promotionExpiryDate);
    	} catch (ParseException e) {
    		return null;
    	}
    }
    public static String getCurrentDate() {
    	return getFormatedSystemTime(CURRENT_DATE_FORMAT, System.currentTimeMillis());
    }
    /** The time (ms) as text in this pattern, in the device's zone. */
    public static String getFormatedSystemTime(String str, long time) {
    	return new SimpleDateFormat(str, Locale.ENGLISH).format(new Date(time));
    }
    public static String systemFormatDate(Date date) { return null; }
    public static String systemFormatDate(String eventDateTime, String str) { return null; }
    public static String systemFormatDateTime(String pubDate, String str) { return null; }
}
