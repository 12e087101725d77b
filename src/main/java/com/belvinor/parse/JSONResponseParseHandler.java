package com.belvinor.parse;

import android.app.Activity;
import com.belvinor.util.ALCUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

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
			ALCUtils.debugLog("JSONResponseParseHandler", "parseGeocodeResponse: " + e);
			return null;
		}
	}
    public LinksInfo parseLinksInfoResponse(String cacheResponse) { return null; }
    public HashMap<String,Double> parseLinksLocation(String serverResponse) { return null; }
    public void parseLoginResponse(String response) { }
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
			ALCUtils.debugLog("JSONResponseParseHandler", "parseMenuOrderProductOptions: " + e);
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
    public boolean userAuthenticationOnRestaurantID(String response) { return false; }
}
