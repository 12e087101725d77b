package com.belvinor.parse;

import android.app.Activity;
import java.util.HashMap;

public class JSONResponseParseHandler {
    public JSONResponseParseHandler(Activity activity) {  }
    public boolean isServerAndCacheVersionSame(String serverResponse, String cacheResponse) { return false; }
    public AboutUs parseAboutResponse(String serverResponse) { return null; }
    public AlbumInfo parseAlbumInfoResponse(String serverResponse) { return null; }
    public boolean parseAndCheckIsAppInstalled(String installationCacheResponse) { return false; }
    public BannerInfo parseBannerResponse(String cacheResponse) { return null; }
    public BranchInfo parseBranchInfoResponse(String cacheResponse) { return null; }
    public void parseEventDetail(String serverResponse, Event selectedEvent) { }
    public EventInfo parseEventResponse(String cacheResponse) { return null; }
    public HashMap<String,String> parseFBUserInfo(String response) { return null; }
    public GalleryInfo parseGalleryImagesResponse(String cacheResponse) { return null; }
    public GeocodeInfo parseGeocodeResponse(String serverResponse) { return null; }
    public LinksInfo parseLinksInfoResponse(String cacheResponse) { return null; }
    public HashMap<String,Double> parseLinksLocation(String serverResponse) { return null; }
    public void parseLoginResponse(String response) { }
    public void parseMenuDetail(String serverResponse, SubMenu selectedMenu) { }
    public void parseMenuOrderProductOptions(String serverResponse, MenuOrderSettings menuOrderSettings, ProductOptions productOptions, ServerMaintainance serverMaintainance) { }
    public MenuInfo parseMenuResponse(String cacheResponse, boolean flag) { return null; }
    public String parseMobileWebpageORAboutusResponse(String cacheResponse) { return null; }
    public Notification parseNotificationHistory(String cacheResponse) { return null; }
    public PaymentInfo parsePaymentInfoResponse(String serverResponse) { return null; }
    public Promotions parsePromotionsResponse(String cacheResponse) { return null; }
    public RestaurantDetail parseRestaurantContactResponse(String cacheResponse) { return null; }
    public RSSInfo parseRSSResponse(String cacheResponse) { return null; }
    public BranchInfo parseStampInfoResponse(String response, boolean flag, String str) { return null; }
    public WPAPI parseWPAPIsResponse(String cacheWPAPIResponse) { return null; }
    public void updateThemeInfo() { }
    public boolean userAuthenticationOnRestaurantID(String response) { return false; }
}
