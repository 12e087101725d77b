package com.belvinor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers used all over the app: resources looked up by name, preferences, logging, device and network facts.
 */
public class ALCUtils {
	private static final String PREFERENCES = "ALCPreferences";
	private static Context context;

	/** Set once by BelviNorApplication; the static helpers work on this application context. */
	public static void setContext(Context applicationContext) {
		context = applicationContext;
	}

	public static Context getContext() {
		return context;
	}

	/** The id of the resource of this type and name in the app's package, or 0. */
	public static int getResourceId(String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static SharedPreferences getSharedPreference() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void setStringPreference(String key, String value) {
		getSharedPreference().edit().putString(key, value).commit();
	}

	public static void setIntPreference(String key, int value) {
		getSharedPreference().edit().putInt(key, value).commit();
	}

	public static void setBooleanPreference(String key, boolean value) {
		getSharedPreference().edit().putBoolean(key, value).commit();
	}

	public static void clearAllSharedPreferences(Context applicationContext) {
		applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static void debugLog(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void debugLogInfo(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	/** True when a network connection is up. */
	public static boolean checkConnection(Context activity) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnectivityAvailable(Activity activity) {
		return checkConnection(activity);
	}

	/** The device's id: ANDROID_ID, or an id made once for this installation. */
	public static String getDeviceID() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			id = getSharedPreference().getString("DEVICE_ID", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				setStringPreference("DEVICE_ID", id);
			}
		}
		return id;
	}

	public static String getApplicationName() {
		return context.getString(context.getApplicationInfo().labelRes);
	}

	public static String getCurrentApplicationVersion() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	public static String getApplicationBuildVersion() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	private static PackageInfo getPackageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** A colour given as "#RRGGBB" (or a colour name); black when it can't be read. */
	public static int getColorInt(String color) {
		try {
			return Color.parseColor(color.startsWith("#") || !color.matches("[0-9A-Fa-f]{6,8}") ? color : "#" + color);
		} catch (RuntimeException e) {
			return Color.BLACK;
		}
	}

	/** The colour as "#RRGGBB" for HTML. */
	public static String getColorString(int color) {
		return String.format("#%06X", 0xFFFFFF & color);
	}

	public static boolean isOSVersionIsICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isLargeScreen() {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isSmallScreen() {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	/** dp to pixels on this screen. */
	public static int valueToDp(int value) {
		return Math.round(value * context.getResources().getDisplayMetrics().density);
	}

	public static String toURLEncoder(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static boolean validateEmail(EditText email) {
		return Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches();
	}

	/**
	 * A price with the currency's number of decimals, rounded half up, e.g. (2, 5.5) gives "5.50" and (0, 12.5)
	 * gives "13"; always with a decimal point, whatever the device's language.
	 */
	public static String decimalFormattedString(int currencyDecimal, double price) {
		return new BigDecimal(String.valueOf(price)).setScale(currencyDecimal, RoundingMode.HALF_UP).toPlainString();
	}

	/** A new top-to-bottom gradient from the theme's header colour to a darker shade of it, for header bars. */
	public static Drawable getHeaderGradient() {
		int color = ALCSettings.HEADER_BG_COLOR;
		return gradient(color, Color.rgb(Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5));
	}

	/** A new top-to-bottom gradient for the bars under the header (search, push notifications): a lighter header colour. */
	public static Drawable getWPSearchAndNotificationBarGradient() {
		int color = ALCSettings.HEADER_BG_COLOR;
		return gradient(Color.rgb((Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2, (Color.blue(color) + 255) / 2), color);
	}

	private static Drawable gradient(int top, int bottom) {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { top, bottom });
	}

	/** The icon ic_order_status_{status} (lower case, "_" for spaces) of an order status; an unknown status has the "received" one. */
	public static int getOrderStatusIconResourceId(String status) {
		int id = getResourceId("drawable", "ic_order_status_" + String.valueOf(status).toLowerCase(Locale.US).replace(' ', '_'));
		return id != 0 ? id : getResourceId("drawable", "ic_order_status_received");
	}

	/** The text of res/raw/NAME (an HTML page template), or "" when it can't be read. */
	public static String getTemplateFromResources(String templateFileName) {
		try (InputStream in = context.getResources().openRawResource(getResourceId("raw", templateFileName))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			debugLog("ALCUtils", "getTemplateFromResources: " + e);
			return "";
		}
	}
	/** The video id of a YouTube link (watch?v=ID, /embed/ID or /v/ID), or "" when it names none. */
	public static String parseYoutubeVideoId(String viewURL) {
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(?:[?&]v=|/embed/|/v/)([\\w-]+)").matcher(viewURL);
		return matcher.find() ? matcher.group(1) : "";
	}

	public enum FooterStatus {
		LOADING_POSTS, NO_MORE_POSTS, LOAD_MORE_POSTS;
	}
}
