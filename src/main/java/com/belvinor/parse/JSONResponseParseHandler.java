package com.belvinor.parse;

import android.app.Activity;

import com.belvinor.GlobalVariables;
import com.belvinor.util.ALCUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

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
    /** The first result of a geocoding reply ({status, results[{formatted_address, geometry{location{lat, lng}}}]}), or null. */
    public GeocodeInfo parseGeocodeResponse(String serverResponse) {
        try {
            JsonNode root = ORDER_JSON.readTree(serverResponse);
            GeocodeInfo geocodeInfo = new GeocodeInfo();
            geocodeInfo.status = root.path("status").asText();
            JsonNode result = root.path("results").path(0);
            if (result.has("formatted_address")) {
                geocodeInfo.formattedAddress = result.get("formatted_address").asText();
                geocodeInfo.lat = result.path("geometry").path("location").path("lat").asDouble();
                geocodeInfo.lng = result.path("geometry").path("location").path("lng").asDouble();
            }
            return geocodeInfo;
        }
        catch (Exception e) {
            ALCUtils.debugLog(LOGID, "parseGeocodeResponse: " + e);
            return null;
        }
    }
    public LinksInfo parseLinksInfoResponse(String cacheResponse) { return null; }
    public HashMap<String,Double> parseLinksLocation(String serverResponse) { return null; }
    /** Keeps the restaurant id that get_rid.php answers. */
    public void parseLoginResponse(String response) {
        GlobalVariables.getInstance().setRestaurantId(toJSON(response).optString("rid"));
    }
    public void parseMenuDetail(String serverResponse, SubMenu selectedMenu) { }
    private static final ObjectMapper ORDER_JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** Fills the three objects from the reply's "server_maintenance", "settings" and "product" (bean keys). */
    public void parseMenuOrderProductOptions(String serverResponse, MenuOrderSettings menuOrderSettings, ProductOptions productOptions, ServerMaintainance serverMaintainance) {
        try {
            JsonNode root = ORDER_JSON.readTree(serverResponse);
            Object[] targets = { serverMaintainance, menuOrderSettings, productOptions };
            String[] keys = { "server_maintenance", "settings", "product" };
            for (int i = 0; i < keys.length; i++) {
                if (root.hasNonNull(keys[i])) {
                    ORDER_JSON.readerForUpdating(targets[i]).readValue(root.get(keys[i]));
                }
            }
        }
        catch (Exception e) {
            ALCUtils.debugLog(LOGID, "parseMenuOrderProductOptions: " + e);
        }
    }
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
    /** True when get_rid.php accepted the email and password. */
    public boolean userAuthenticationOnRestaurantID(String response) {
        JSONObject json = toJSON(response);
        return json != null && "success".equalsIgnoreCase(json.optString("status")) && json.optString("rid").length() > 0;
    }
}
