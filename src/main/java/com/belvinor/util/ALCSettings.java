package com.belvinor.util;

import android.graphics.Typeface;

public class ALCSettings {
    public static String ADMOB_ID;
    public static String ADMOB_TO_SHOW;
    public static String ALC_ANDROID_PLAY_URL;
    public static String ALC_WEB_LINK;
    public static String ARTICLE_TEMP_HTML;
    public static int BG_COLOR;
    public static float CARD_OFFER_FONT_SIZE;
    public static float CARD_TITLE_FONT_SIZE;
    public static int DESCRIPTION_FONT_COLOR;
    public static String DESCRIPTION_FONT_FILE_NAME;
    public static float DESCRIPTION_FONT_SIZE;
    public static Typeface DESCRIPTION_FONT_TYPEFACE;
    public static String EVENT_SHARE_URL;
    public static int HEADER_BG_COLOR;
    public static Typeface HELVETICA_BOLD_FONT_TYPEFACE;
    public static boolean IS_DEMO_APP;
    public static String LOADING_DETAIL_IMAGE;
    public static int MENU_CATEGORY_BG_COLOR;
    public static int MENU_CATEGORY_FONT_COLOR;
    public static Typeface MENU_CATEGORY_FONT_TYPEFACE;
    public static String MENU_ORDER_SERVER_URL;
    public static String MENU_SHARE_URL;
    public static String MENU_TEMP_HTML;
    public static String NEW_APP_VERSTION;
    public static int SCREEN_HEIGHT;
    public static int SCREEN_WIDTH;
    public static String SHARE_SERVER_URL;
    public static int TITLE_FONT_COLOR;
    public static String TITLE_FONT_FILE_NAME;
    public static float TITLE_FONT_SIZE;
    public static Typeface TITLE_FONT_TYPEFACE;
    public static String TWITTER_APP_ID;
    public static String getApiURL() { return null; }
}
