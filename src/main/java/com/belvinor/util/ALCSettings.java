package com.belvinor.util;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Settings of the build and the values of the restaurant's theme. The theme values below are the defaults that
 * hold until JSONResponseParseHandler.updateThemeInfo() fills them from the theme the backend sends.
 */
public class ALCSettings {
	/** The demo build shows the login form; the client build runs for its built-in restaurant id. */
	public static boolean IS_DEMO_APP = true;
	/** The client build's built-in restaurant id. */
	public static String CLIENT_RESTAURANT_ID = "1001";
	/** The backend's base URL, ending with "/": the setting "belvinor.api.url" (this machine by default). */
	public static String API_URL = System.getProperty("belvinor.api.url", "http://127.0.0.1:8080/");
	/** The geocoding web service that the map and order address screens ask: the setting "belvinor.geocode.url". */
	public static String GEOCODE_API_URL = System.getProperty("belvinor.geocode.url", "https://maps.googleapis.com/maps/api/geocode/json");

	public static String ADMOB_ID = "";
	public static String ADMOB_TO_SHOW = "No";
	public static String ALC_ANDROID_PLAY_URL = "";
	public static String ALC_WEB_LINK = "0";
	public static String SHARE_SERVER_URL = "";
	public static String EVENT_SHARE_URL = "%sevent.php?rid=%s&eid=%s";
	// Filled with the server, rid and mid; mid comes first, as "&mid" would read as an HTML entity in a mail body.
	public static String MENU_SHARE_URL = "%1$smenu.php?mid=%3$s&rid=%2$s";
	public static String MENU_ORDER_SERVER_URL = "";
	public static String TWITTER_APP_ID = "";
	public static String NEW_APP_VERSION = "0";
	public static String LOADING_DETAIL_IMAGE = "/android_res/drawable/ic_blank_img.png";
	public static String MENU_TEMP_HTML = "menu_temp.html";
	public static String ARTICLE_TEMP_HTML = "article_temp.html";

	public static int SCREEN_HEIGHT;
	public static int SCREEN_WIDTH;

	public static int BG_COLOR = Color.WHITE;
	public static int HEADER_BG_COLOR = Color.rgb(0x1A, 0x23, 0x7E);
	public static int TITLE_FONT_COLOR = Color.WHITE;
	public static int DESCRIPTION_FONT_COLOR = Color.rgb(0x33, 0x33, 0x33);
	public static int MENU_CATEGORY_BG_COLOR = Color.rgb(0xE0, 0xE0, 0xE0);
	public static int MENU_CATEGORY_FONT_COLOR = Color.BLACK;
	public static float TITLE_FONT_SIZE = 18;
	public static float DESCRIPTION_FONT_SIZE = 14;
	public static float CARD_TITLE_FONT_SIZE = 18;
	public static float CARD_OFFER_FONT_SIZE = 14;
	public static String TITLE_FONT_FILE_NAME = "";
	public static String DESCRIPTION_FONT_FILE_NAME = "";
	public static Typeface TITLE_FONT_TYPEFACE = Typeface.DEFAULT_BOLD;
	public static Typeface DESCRIPTION_FONT_TYPEFACE = Typeface.DEFAULT;
	public static Typeface MENU_CATEGORY_FONT_TYPEFACE = Typeface.DEFAULT_BOLD;
	public static Typeface HELVETICA_BOLD_FONT_TYPEFACE = Typeface.DEFAULT_BOLD;

	public static String getApiURL() {
		return API_URL;
	}
}
