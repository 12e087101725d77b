package com.belvinor.parse;

import android.app.Activity;

import com.belvinor.GlobalVariables;
import com.belvinor.util.ALCUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the backend's JSON replies into the app's models and state.
 */
public class JSONResponseParseHandler {
    private static final String LOGID = JSONResponseParseHandler.class.getSimpleName();
    private final Activity mActivity;

    public JSONResponseParseHandler(Activity activity) {
        mActivity = activity;
    }

    /** The reply as a JSON object, or null when it isn't one. */
    private static JSONObject toJSON(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException | NullPointerException e) {
            ALCUtils.debugLog(LOGID, "Not a JSON object: " + e);
            return null;
        }
    }

    public boolean isServerAndCacheVersionSame(String serverResponse, String cacheResponse) { return false; }
    public AboutUs parseAboutResponse(String serverResponse) { return null; }
    public AlbumInfo parseAlbumInfoResponse(String serverResponse) { return null; }
    /** True when the install ping's reply says this device is counted. */
    public boolean parseAndCheckIsAppInstalled(String installationCacheResponse) {
        JSONObject json = toJSON(installationCacheResponse);
        return json != null && json.optBoolean("installed");
    }
    public BannerInfo parseBannerResponse(String cacheResponse) { return null; }
    public BranchInfo parseBranchInfoResponse(String cacheResponse) { return null; }
    public void parseEventDetail(String serverResponse, Event selectedEvent) { }
    public EventInfo parseEventResponse(String cacheResponse) { return null; }
    public HashMap<String,String> parseFBUserInfo(String response) { return null; }
    public GalleryInfo parseGalleryImagesResponse(String cacheResponse) { return null; }
    public GeocodeInfo parseGeocodeResponse(String serverResponse) { return null; }
    public LinksInfo parseLinksInfoResponse(String cacheResponse) { return null; }
    public HashMap<String,Double> parseLinksLocation(String serverResponse) { return null; }
    /** Keeps the restaurant id that get_rid.php answers. */
    public void parseLoginResponse(String response) {
        GlobalVariables.getInstance().setRestaurantId(toJSON(response).optString("rid"));
    }
    public void parseMenuDetail(String serverResponse, SubMenu selectedMenu) { }
    public void parseMenuOrderProductOptions(String serverResponse, MenuOrderSettings menuOrderSettings, ProductOptions productOptions, ServerMaintainance serverMaintainance) { }
    public MenuInfo parseMenuResponse(String cacheResponse, boolean flag) { return null; }
    public String parseMobileWebpageORAboutusResponse(String cacheResponse) { return null; }
    public Notification parseNotificationHistory(String cacheResponse) { return null; }
    /** The wallet keys and confirm URL of a payment_start reply; null when it has none ("success" false). */
    public PaymentInfo parsePaymentInfoResponse(String serverResponse) {
        JSONObject json = toJSON(serverResponse);
        if (json == null || !json.optBoolean("success")) {
            return null;
        }
        return new PaymentInfo(json.optString("judo_id"), json.optString("judo_token"), json.optString("judo_secret"),
                json.optString("paypal_client_id"), json.optString("paypal_account"), json.optString("confirm_url"));
    }
    public Promotions parsePromotionsResponse(String cacheResponse) { return null; }
    public RestaurantDetail parseRestaurantContactResponse(String cacheResponse) { return null; }
    /** The feed categories of an rss.php reply ("rss": id, title, url); the list is null when the reply has none. */
    public RSSInfo parseRSSResponse(String cacheResponse) {
        JSONObject json = toJSON(cacheResponse);
        if (json == null) {
            return null;
        }
        JSONArray feeds = json.optJSONArray("rss");
        List<Rss> rssList = null;
        if (feeds != null) {
            rssList = new ArrayList<Rss>();
            for (int i = 0; i < feeds.length(); i++) {
                JSONObject feed = feeds.optJSONObject(i);
                rssList.add(new Rss(feed.optString("id"), feed.optString("title"), feed.optString("url")));
            }
        }
        return new RSSInfo(rssList);
    }
    public BranchInfo parseStampInfoResponse(String response, boolean flag, String str) { return null; }
    public WPAPI parseWPAPIsResponse(String cacheWPAPIResponse) { return null; }
    public void updateThemeInfo() { }
    /** True when get_rid.php accepted the email and password. */
    public boolean userAuthenticationOnRestaurantID(String response) {
        JSONObject json = toJSON(response);
        return json != null && "success".equalsIgnoreCase(json.optString("status")) && json.optString("rid").length() > 0;
    }
}
