package com.belvinor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

public class ALCUtils {
    private static android.content.Context context;
    public static void setContext(android.content.Context c) { context = c; }
    public static boolean checkConnection(Context activity) { return false; }
    public static void clearAllSharedPreferences(Context applicationContext) { }
    public static void debugLog(String tag, String message) { }
    public static void debugLogInfo(String tag, String message) { }
    public static String decimalFormattedString(int currencyDecimal, double pricePrice) { return null; }
    public static String getApplicationBuildVersion() { return null; }
    public static String getApplicationName() { return null; }
    public static int getColorInt(String slideHeaderBG) { return 0; }
    public static String getColorString(int color) { return null; }
    public static String getCurrentApplicationVersion() { return null; }
    public static String getDeviceID() { return null; }
    public static Drawable getHeaderGradient() { return null; }
	/** The icon ic_order_status_{status} (lower case, "_" for spaces) of an order status; an unknown status has the "received" one. */
	public static int getOrderStatusIconResourceId(String status) {
		int id = getResourceId("drawable", "ic_order_status_" + String.valueOf(status).toLowerCase(java.util.Locale.US).replace(' ', '_'));
		return id != 0 ? id : getResourceId("drawable", "ic_order_status_received");
	}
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
