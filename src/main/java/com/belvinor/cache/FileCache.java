package com.belvinor.cache;


public class FileCache {
    public static String ABOUTUS_HTML() { return null; }
    public static String ABOUTUS_JSON() { return null; }
    public static String ARTICLE_XML() { return null; }
    public static String BANNERS_JSON() { return null; }
    public static String BRANCHES_JSON() { return null; }
    public static String CONTACTS_JSON() { return null; }
    public static String createFileName(String thumbnailImageUrl) { return null; }
    public static String createRssFileName(String thumbnail) { return null; }
    public static String EVENT_JSON() { return null; }
    public static String GALLERY_JSON() { return null; }
    public static String INSTALLATION_JSON() { return null; }
    public static String LINKS_JSON() { return null; }
    public static String LOGIN_RESTID() { return null; }
    public static String NOTIFICATION_JSON() { return null; }
    public static String ORDER_SETTINGS() { return null; }
    public static String PROMOTION_JSON() { return null; }
    public static String RSS_JSON() { return null; }
    public static String SHOPPING_BAG() { return null; }
    /** Page 1 of a directory category, by category id (%s); the name holds "menu", so a menu version change drops it too. */
    public static String SUB_DIRECTORY_JSON() { return "directory_menu_%s.json"; }
    /** Page 1 of a menu category, by category id (%s). */
    public static String SUB_MENU_JSON() { return "menu_%s.json"; }
    public static String WPAPI_JSON() { return null; }
}
