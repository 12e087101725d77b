package com.belvinor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ALCUtils {
    private static android.content.Context context;
    public static void setContext(android.content.Context c) { context = c; }
    public static boolean checkConnection(Context activity) { return false; }
    public static void clearAllSharedPreferences(Context applicationContext) { }
    public static void debugLog(String tag, String message) { }
    public static void debugLogInfo(String tag, String message) { }
	/**
	 * A price with the currency's number of decimals, rounded half up, e.g. (2, 5.5) gives "5.50"
	 * and (0, 12.5) gives "13"; always with a decimal point, whatever the device's language.
	 */
	public static String decimalFormattedString(int currencyDecimal, double pricePrice) {
		return new BigDecimal(String.valueOf(pricePrice)).setScale(currencyDecimal, RoundingMode.HALF_UP).toPlainString();
	}
    public static String getApplicationBuildVersion() { return null; }
    public static String getApplicationName() { return null; }
    public static int getColorInt(String slideHeaderBG) { return 0; }
    public static String getColorString(int color) { return null; }
    public static String getCurrentApplicationVersion() { return null; }
    public static String getDeviceID() { return null; }
    public static Drawable getHeaderGradient() { return null; }
    public static int getOrderStatusIconResourceId(String status) { return 0; }
    public static int getResourceId(String type, String name) { return 0; }
    public static SharedPreferences getSharedPreference() { return null; }
    public static String getTemplateFromResources(String templateFileName) { return null; }
    public static Drawable getWPSearchAndNotificationBarGradient() { return null; }
    public static boolean isLargeScreen() { return false; }
    public static boolean isNetworkConnectivityAvailabe(Activity activity) { return false; }
    public static boolean isOSVersionIsICS() { return false; }
    public static boolean isSmallScreen() { return false; }
    public static String parseYoutubeVideoId(String viewURL) { return null; }
    public static void setBooleanPreference(String key, boolean value) { }
    public static void setIntPreference(String key, int value) { }
    public static void setStringPreference(String key, String value) { }
    public static String toURLEncoder(String address) { return null; }
    public static boolean validateEmail(EditText bEmail) { return false; }
    public static int valueToDp(int width) { return 0; }

    public enum FooterStatus {
        LOADING_POSTS, NO_MORE_POSTS, LOAD_MORE_POSTS;
    }
}
