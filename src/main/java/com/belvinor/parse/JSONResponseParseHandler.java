package com.belvinor.parse;

import android.app.Activity;

import com.belvinor.util.ALCUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import java.util.HashMap;

public class JSONResponseParseHandler {
    public JSONResponseParseHandler(Activity activity) {  }
    /**
     * True when both replies carry the same top-level "version" (every cached list endpoint has one; the
     * version-only replies, e.g. events with ver=T, carry just that field). Unreadable or missing versions differ.
     */
    public boolean isServerAndCacheVersionSame(String serverResponse, String cacheResponse) {
        String serverVersion = readVersion(serverResponse);
        return serverVersion != null && serverVersion.length() > 0 && serverVersion.equals(readVersion(cacheResponse));
    }

    private static String readVersion(String response) {
        try {
            return new JSONObject(response).optString("version", null);
        } catch (Exception e) {
            return null;
        }
    }
    public AboutUs parseAboutResponse(String serverResponse) { return null; }
    public AlbumInfo parseAlbumInfoResponse(String serverResponse) { return null; }
    public boolean parseAndCheckIsAppInstalled(String installationCacheResponse) { return false; }
    public BannerInfo parseBannerResponse(String cacheResponse) { return null; }
    public BranchInfo parseBranchInfoResponse(String cacheResponse) { return null; }
    /** Fills the event in place from the "event" object of an event_detail reply; isValidParse() tells if it was read. */
    public void parseEventDetail(String serverResponse, Event selectedEvent) {
        if (selectedEvent == null) {
            return;
        }
        selectedEvent.validParse = false;
        try {
            readEvent(new JSONObject(serverResponse).getJSONObject("event"), selectedEvent);
            selectedEvent.validParse = true;
        } catch (Exception e) {
            ALCUtils.debugLog("JSONResponseParseHandler", "parseEventDetail: " + e);
        }
    }
    /** The "events" array of an events reply (rows without "description"), or null for invalid JSON. */
    public EventInfo parseEventResponse(String cacheResponse) {
        try {
            EventInfo eventInfo = new EventInfo();
            JSONArray events = new JSONObject(cacheResponse).getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                eventInfo.eventsList.add(readEvent(events.getJSONObject(i), new Event()));
            }
            return eventInfo;
        } catch (Exception e) {
            ALCUtils.debugLog("JSONResponseParseHandler", "parseEventResponse: " + e);
            return null;
        }
    }

    private static Event readEvent(JSONObject json, Event event) {
        event.newsID = json.optString("id", event.newsID);
        event.title = json.optString("title", event.title);
        event.synopsis = json.optString("synopsis", event.synopsis);
        event.description = json.optString("description", event.description);
        event.eventDateTime = json.optString("datetime", event.eventDateTime);
        event.imageDate = json.optString("image_date", event.imageDate);
        event.thumbnailImageURL = json.optString("thumbnail_url", event.thumbnailImageURL);
        event.originalImageURL = json.optString("image_url", event.originalImageURL);
        event.mediaURL = json.optString("media_url", event.mediaURL);
        event.phone = json.optString("phone", event.phone);
        event.address = json.optString("address", event.address);
        event.shareURL = json.optString("share_url", event.shareURL);
        event.latitude = json.optDouble("lat", event.latitude);
        event.longitude = json.optDouble("lng", event.longitude);
        return event;
    }
    public HashMap<String,String> parseFBUserInfo(String response) { return null; }
    public GalleryInfo parseGalleryImagesResponse(String cacheResponse) { return null; }
    public GeocodeInfo parseGeocodeResponse(String serverResponse) { return null; }
    public LinksInfo parseLinksInfoResponse(String cacheResponse) { return null; }
    /** "lat" and "lng" of the first result of a geocoding reply; empty when nothing was found, null for invalid JSON. */
    public HashMap<String,Double> parseLinksLocation(String serverResponse) {
        try {
            HashMap<String,Double> location = new HashMap<String,Double>();
            JSONArray results = new JSONObject(serverResponse).getJSONArray("results");
            if (results.length() > 0) {
                JSONObject point = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                location.put("lat", point.getDouble("lat"));
                location.put("lng", point.getDouble("lng"));
            }
            return location;
        } catch (Exception e) {
            ALCUtils.debugLog("JSONResponseParseHandler", "parseLinksLocation: " + e);
            return null;
        }
    }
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
