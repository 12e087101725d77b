/*
 * Turns the backend's reply strings into model objects; for some replies it writes straight into
 * shared state in GlobalVariables and ALCSettings. Most parsers use org.json. toJSON turns
 * malformed input into null, and each parse method then answers null, an empty value or an
 * unchanged target, so callers check results instead of catching exceptions. Order and geocoding
 * replies go through one shared Jackson ObjectMapper that skips unknown keys. The Activity is used
 * only to reach resources and the cache folder when loading fonts.
 */
package com.belvinor.parse;

import android.app.Activity;
import android.graphics.Typeface;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.ui.ImageGalleryActivity;
import com.belvinor.cache.FileCache;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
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

    /**
     * True when both replies carry the same top-level "version" (every cached list endpoint has one; the
     * version-only replies, e.g. events with ver=T, carry just that field). Unreadable or missing versions differ.
     */
    public boolean isServerAndCacheVersionSame(String serverResponse, String cacheResponse) {
        String serverVersion = readVersion(serverResponse);
        // E.g. a server reply {"version":"7"} matches a cached {"version":"7","items":[]}. An
        // empty or absent server version never matches, so it always counts as a change.
        return serverVersion != null && serverVersion.length() > 0 && serverVersion.equals(readVersion(cacheResponse));
    }

    private static String readVersion(String response) {
        JSONObject json = toJSON(response);
        return json == null ? null : json.optString("version", null);
    }
    /** The about page's version and URL from aboutus.php, or null when the reply can't be read. */
    public AboutUs parseAboutResponse(String serverResponse) {
        JSONObject json = toJSON(serverResponse);
        // Missing fields become "" through optString, so any readable reply gives an object; e.g.
        // {"version":"3"} gives version "3" and URL "".
        return json == null ? null : new AboutUs(json.optString("version"), json.optString("url"));
    }
    /** The albums reply; null if it is not valid JSON. */
    public AlbumInfo parseAlbumInfoResponse(String serverResponse) {
    	try {
    		AlbumInfo albumInfo = new AlbumInfo();
    		// getJSONArray throws when "albums" is missing or not an array, so such a reply gives
    		// null as a whole rather than an empty list.
    		JSONArray albums = new JSONObject(serverResponse).getJSONArray("albums");
    		for (int i = 0; i < albums.length(); i++) {
    			JSONObject album = albums.getJSONObject(i);
    			HashMap<String, String> map = new HashMap<String, String>();
    			for (String key : new String[] { "album_id", "albumname", "thumbnail_imgurl", "photocount" }) {
    				// optString turns a missing key into "" and a number into its text; e.g.
    				// photocount 12 becomes "12".
    				map.put(key, album.optString(key));
    			}
    			albumInfo.getAlbumList().add(map);
    		}
    		return albumInfo;
    	} catch (JSONException e) {
    		return null;
    	}
    }
    /** True when the install ping's reply says this device is counted. */
    public boolean parseAndCheckIsAppInstalled(String installationCacheResponse) {
        JSONObject json = toJSON(installationCacheResponse);
        // A missing "installed" key or an unreadable reply both give false.
        return json != null && json.optBoolean("installed");
    }
    /** The banners reply; null if it is not valid JSON. */
    public BannerInfo parseBannerResponse(String cacheResponse) {
    	try {
    		JSONObject root = new JSONObject(cacheResponse);
    		// The background fields are readable even without banners, but a missing "banners"
    		// throws on the next line and makes the whole result null.
    		BannerInfo bannerInfo = new BannerInfo(root.optString("bg_image_url"), root.optString("bg_image_date"));
    		JSONArray banners = root.getJSONArray("banners");
    		for (int i = 0; i < banners.length(); i++) {
    			JSONObject banner = banners.getJSONObject(i);
    			// Each banner keeps its reply position; a missing field becomes "".
    			bannerInfo.getBannerList().add(new Banner(banner.optString("id"), banner.optString("image_url"), banner.optString("image_date")));
    		}
    		return bannerInfo;
    	} catch (JSONException e) {
    		return null;
    	}
    }
    /** The branches reply (every branch without its stamp card yet); null if it is not valid JSON. */
    public BranchInfo parseBranchInfoResponse(String cacheResponse) {
    	try {
    		BranchInfo branchInfo = new BranchInfo();
    		JSONArray branches = new JSONObject(cacheResponse).getJSONArray("branches");
    		for (int i = 0; i < branches.length(); i++) {
    			JSONObject branch = branches.getJSONObject(i);
    			// The stamp card is left null here; parseStampInfoResponse fills it later, per
    			// branch.
    			branchInfo.getBranchList().add(new Branch(branch.optString("id"), branch.optString("name")));
    		}
    		return branchInfo;
    	} catch (JSONException e) {
    		return null;
    	}
    }
    /** The Graph "me" reply as fb_username, fb_username_id and fb_profile_pic_url; null if it is not valid JSON. */
    public HashMap<String,String> parseFBUserInfo(String response) {
    	try {
    		JSONObject user = new JSONObject(response);
    		HashMap<String, String> userInfo = new HashMap<String, String>();
    		userInfo.put("fb_username", user.optString("name"));
    		userInfo.put("fb_username_id", user.optString("id"));
    		// The picture URL is built from the id alone and no request is made here; a missing id
    		// leaves "" in its place.
    		userInfo.put("fb_profile_pic_url", String.format("https://graph.facebook.com/%s/picture", user.optString("id")));
    		return userInfo;
    	} catch (JSONException e) {
    		return null;
    	}
    }
    /** One page of the gallery reply; null if it is not valid JSON. */
    public GalleryInfo parseGalleryImagesResponse(String cacheResponse) {
    	try {
    		// The page object sits under ImageGalleryActivity.TAG_RGALLERY. If it or the image
    		// array is missing, the whole page is null.
    		JSONObject page = new JSONObject(cacheResponse).getJSONObject(ImageGalleryActivity.TAG_RGALLERY);
    		GalleryInfo galleryInfo = new GalleryInfo(page.optString("album_id"), page.optString("album_name"),
    				page.optInt("total_images"), page.optInt("total_pages"));
    		JSONArray images = page.getJSONArray(ImageGalleryActivity.TAG_IMAGE);
    		for (int i = 0; i < images.length(); i++) {
    			JSONObject image = images.getJSONObject(i);
    			galleryInfo.getImageList().add(new Gallery(image.optString(ImageGalleryActivity.TAG_THUMB_URL),
    					image.optString(ImageGalleryActivity.TAG_LARGE_URL), image.optString(ImageGalleryActivity.TAG_CAPTION)));
    		}
    		return galleryInfo;
    	} catch (JSONException e) {
    		return null;
    	}
    }
    /** Fills the event in place from the "event" object of an event_detail reply; isValidParse() tells if it was read. */
    public void parseEventDetail(String serverResponse, Event selectedEvent) {
        // A null target is ignored, so callers may pass the current selection without checking it.
        if (selectedEvent == null) {
            return;
        }
        JSONObject json = toJSON(serverResponse);
        JSONObject event = json == null ? null : json.optJSONObject("event");
        // Set on every call, so an unreadable reply or one without "event" turns a flag set by an
        // earlier success back to false.
        selectedEvent.validParse = event != null;
        if (event != null) {
            // Only keys present in the detail overwrite fields, and the rest keep what the list
            // row gave; e.g. a detail with just "description" leaves the title as listed.
            readEvent(event, selectedEvent);
        }
    }
    /** The "events" array of an events reply (rows without "description"), or null for invalid JSON. */
    public EventInfo parseEventResponse(String cacheResponse) {
        JSONObject json = toJSON(cacheResponse);
        // optJSONArray gives null when "events" is missing or not an array, so that case answers
        // null just like invalid JSON.
        JSONArray events = json == null ? null : json.optJSONArray("events");
        if (events == null) {
            return null;
        }
        EventInfo eventInfo = new EventInfo();
        for (int i = 0; i < events.length(); i++) {
            // Each row starts from a fresh Event with its defaults, so a row without lat or lng
            // keeps NaN.
            eventInfo.eventsList.add(readEvent(events.optJSONObject(i), new Event()));
        }
        return eventInfo;
    }

    /**
     * Copies each known key over its field, using the field's current value as the fallback, so an
     * absent key never clears a value; it returns the same instance so the result can be added to
     * the list directly.
     */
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
        // optDouble also parses numeric strings, e.g. "51.5" gives 51.5; an absent or unparsable
        // value keeps the previous one.
        event.latitude = json.optDouble("lat", event.latitude);
        event.longitude = json.optDouble("lng", event.longitude);
        return event;
    }
    /** The first result of a geocoding reply ({status, results[{formatted_address, geometry{location{lat, lng}}}]}), or null. */
    public GeocodeInfo parseGeocodeResponse(String serverResponse) {
        try {
            // path() never returns null in Jackson, so a missing "results" or an empty array leads
            // to a missing node, and the address then stays null.
            JsonNode root = ORDER_JSON.readTree(serverResponse);
            GeocodeInfo geocodeInfo = new GeocodeInfo();
            // asText on a missing status gives "".
            geocodeInfo.status = root.path("status").asText();
            JsonNode result = root.path("results").path(0);
            if (result.has("formatted_address")) {
                geocodeInfo.formattedAddress = result.get("formatted_address").asText();
                // A missing coordinate reads as 0.0 through asDouble.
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
    /** Links: {"version", "links": [{"title", "type", "target"}]}; null if unreadable. */
    public LinksInfo parseLinksInfoResponse(String cacheResponse) {
        try {
            // Only "links" is required; a missing title, type or target becomes "".
            JSONArray array = new JSONObject(cacheResponse).getJSONArray("links");
            LinksInfo linksInfo = new LinksInfo();
            for (int i = 0; i < array.length(); i++) {
                JSONObject link = array.getJSONObject(i);
                Tab tab = new Tab();
                tab.setType(link.optString("type"));
                tab.setTitle(link.optString("title"));
                tab.setTarget(link.optString("target"));
                // Tabs keep the reply order.
                linksInfo.getLinksList().add(tab);
            }
            return linksInfo;
        } catch (JSONException e) {
            return null;
        }
    }
    /** "lat" and "lng" of the first result of a geocoding reply; empty when nothing was found, null for invalid JSON. */
    public HashMap<String,Double> parseLinksLocation(String serverResponse) {
        JSONObject json = toJSON(serverResponse);
        JSONArray results = json == null ? null : json.optJSONArray("results");
        // A reply without a "results" array is treated like invalid JSON.
        if (results == null) {
            return null;
        }
        HashMap<String,Double> location = new HashMap<String,Double>();
        // Only the first result is used. With zero results the map stays empty, which callers can
        // tell apart from the null of an unreadable reply.
        JSONObject point = results.length() == 0 ? null : results.optJSONObject(0).optJSONObject("geometry").optJSONObject("location");
        if (point != null) {
            // optDouble without a fallback gives NaN for a missing coordinate.
            location.put("lat", point.optDouble("lat"));
            location.put("lng", point.optDouble("lng"));
        }
        return location;
    }
    /** Keeps the restaurant id that get_rid.php answers. */
    public void parseLoginResponse(String response) {
        // Writes into global state instead of returning; the rid is "" when the key is absent.
        GlobalVariables.getInstance().setRestaurantId(toJSON(response).optString("rid"));
    }
    /** Fills selectedMenu in place from a menu_detail.php reply; its valid-parse flag tells whether the reply could be read. */
    public void parseMenuDetail(String serverResponse, SubMenu selectedMenu) {
        JSONObject json = toJSON(serverResponse);
        if (json != null) {
            // fill reads the fields from the JSON. An unreadable reply leaves the menu's fields as
            // they were and only marks it invalid.
            selectedMenu.fill(json);
        }
        // Set on every call, so the flag reflects this reply even if an earlier one succeeded.
        selectedMenu.setValidParse(json != null);
    }
    /**
     * One shared mapper for the Jackson-based parsers; unknown keys are skipped, so new server
     * fields do not break reading.
     */
    private static final ObjectMapper ORDER_JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** Fills the three objects from the reply's "server_maintenance", "settings" and "product" (bean keys). */
    public void parseMenuOrderProductOptions(String serverResponse, MenuOrderSettings menuOrderSettings, ProductOptions productOptions, ServerMaintainance serverMaintainance) {
        try {
            JsonNode root = ORDER_JSON.readTree(serverResponse);
            // targets and keys are parallel arrays: index 0 pairs server_maintenance with
            // serverMaintainance, 1 settings with menuOrderSettings, and 2 product with
            // productOptions. Keep them in step when adding a section.
            Object[] targets = { serverMaintainance, menuOrderSettings, productOptions };
            String[] keys = { "server_maintenance", "settings", "product" };
            for (int i = 0; i < keys.length; i++) {
                // A missing or null section leaves its object untouched, keeping its defaults or
                // earlier values.
                if (root.hasNonNull(keys[i])) {
                    // readerForUpdating writes into the existing instance instead of creating one,
                    // which is why the caller passes the objects in; only keys present in the
                    // section change fields.
                    ORDER_JSON.readerForUpdating(targets[i]).readValue(root.get(keys[i]));
                }
            }
        }
        catch (Exception e) {
            ALCUtils.debugLog(LOGID, "parseMenuOrderProductOptions: " + e);
        }
    }
    /**
     * One page of a menus.php or menu_search.php reply: its rows (a row with "cat_id" is a category, any other an item),
     * the paging and whether the menu uses the cart. Null when the text is not such a reply.
     */
    public MenuInfo parseMenuResponse(String cacheResponse, boolean flag) {
        try {
            JSONObject json = new JSONObject(cacheResponse);
            MenuInfo menuInfo = new MenuInfo();
            // getInt makes both paging fields required, so a missing one aborts the page with
            // null; it also accepts numeric strings such as "2".
            menuInfo.currentPage = json.getInt("current_page");
            menuInfo.totalPageCount = json.getInt("total_pages");
            // A missing using_cart reads as false.
            menuInfo.usingCart = json.optBoolean("using_cart");
            JSONArray rows = json.getJSONArray("items");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // Categories and items share one list in reply order, so consumers see them
                // interleaved exactly as sent.
                if (row.has("cat_id")) {
                    menuInfo.multiTierMenuList.add(new MenuCategory(row));
                } else {
                    // Items go through the no-argument constructor and fill, the same path
                    // parseMenuDetail uses, so list rows and details share one reader.
                    SubMenu subMenu = new SubMenu();
                    subMenu.fill(row);
                    menuInfo.multiTierMenuList.add(subMenu);
                }
            }
            return menuInfo;
        } catch (JSONException e) {
            ALCUtils.debugLog(LOGID, "Not a menu page: " + e);
            return null;
        }
    }
    /** The "url" of a mobile_website.php (or aboutus.php) reply; "" when there is none or the reply can't be read. */
    public String parseMobileWebpageORAboutusResponse(String cacheResponse) {
        JSONObject json = toJSON(cacheResponse);
        // A missing "url" and an unreadable reply both give "", so an empty result can mean
        // either.
        return json == null ? "" : json.optString("url");
    }
    /** Notification history: {"version", "notifications": [{"message", "date"}]}; null if unreadable. */
    public Notification parseNotificationHistory(String cacheResponse) {
        try {
            // Notification also serves as the container: the outer one only carries the list, and
            // each entry is a separate Notification.
            JSONArray array = new JSONObject(cacheResponse).getJSONArray("notifications");
            Notification history = new Notification();
            for (int i = 0; i < array.length(); i++) {
                Notification notification = new Notification();
                // A non-object entry makes getJSONObject throw, which turns the whole history into
                // null.
                notification.setMessage(array.getJSONObject(i).optString("message"));
                notification.setDate(array.getJSONObject(i).optString("date"));
                history.getNotificationList().add(notification);
            }
            return history;
        } catch (JSONException e) {
            return null;
        }
    }
    /** The wallet keys and confirm URL of a payment_start reply; null when it has none ("success" false). */
    public PaymentInfo parsePaymentInfoResponse(String serverResponse) {
        JSONObject json = toJSON(serverResponse);
        // optBoolean treats a missing "success" as false, so only an explicit success yields keys.
        if (json == null || !json.optBoolean("success")) {
            return null;
        }
        // Missing keys become "", so a successful reply always yields non-null strings. The
        // argument order has to match the PaymentInfo constructor.
        return new PaymentInfo(json.optString("judo_id"), json.optString("judo_token"), json.optString("judo_secret"),
                json.optString("paypal_client_id"), json.optString("paypal_account"), json.optString("confirm_url"));
    }
    /**
     * The coupons reply, each coupon with this device's redeem and share dates from the records that
     * CouponPageFragment keeps ("ID|date," in the files named by redeemed_promotions and shared_promotions);
     * null if it is not valid JSON.
     */
    public Promotions parsePromotionsResponse(String cacheResponse) {
    	try {
    		Promotions promotions = new Promotions();
    		// Both record files are read once per call, before the reply is parsed, and not once
    		// per coupon.
    		HashMap<String, String> redeemed = readPromotionRecords("redeemed_promotions");
    		HashMap<String, String> shared = readPromotionRecords("shared_promotions");
    		JSONArray coupons = new JSONObject(cacheResponse).getJSONArray("coupons");
    		for (int i = 0; i < coupons.length(); i++) {
    			PromotionInfo promotionInfo = new PromotionInfo(coupons.getJSONObject(i));
    			// Dates are looked up by promotion ID; a coupon with no record keeps whatever
    			// PromotionInfo set from its own JSON.
    			if (redeemed.containsKey(promotionInfo.getPromotionID())) promotionInfo.setPromoRedeemDate(redeemed.get(promotionInfo.getPromotionID()));
    			if (shared.containsKey(promotionInfo.getPromotionID())) promotionInfo.setPromoShareToRedeemDate(shared.get(promotionInfo.getPromotionID()));
    			promotions.getPromotionInfoList().add(promotionInfo);
    		}
    		return promotions;
    	} catch (JSONException e) {
    		return null;
    	}
    }

    /** The "ID|date," records of the file that the string resource names, as ID to date. */
    private HashMap<String, String> readPromotionRecords(String fileNameResource) {
    	HashMap<String, String> records = new HashMap<String, String>();
    	// The file name comes from a string resource looked up by name. Null text gives an empty
    	// map, so no coupon gets a date.
    	String text = FileLoader.getCacheJSONResponseFileAsString(ALCUtils.getContext().getString(ALCUtils.getResourceId("string", fileNameResource)));
    	if (text != null) {
    		// E.g. "7|a,9|b," splits into "7|a" and "9|b", because String.split drops the trailing
    		// empty piece, and gives {7=a, 9=b}.
    		for (String record : text.split(",")) {
    			// Limit 2 keeps any later '|' inside the date; a record without '|' yields one
    			// piece and is skipped.
    			String[] idAndDate = record.split("\\|", 2);
    			// A repeated ID keeps the date of its last record.
    			if (idAndDate.length == 2) records.put(idAndDate[0], idAndDate[1]);
    		}
    	}
    	return records;
    }
    /**
     * Contact: {"version", "distance_unit", "branches": [{"name", "address", "email", "phone", "hours",
     * "latitude", "longitude"}]}; a missing coordinate is NaN; null if unreadable.
     */
    public RestaurantDetail parseRestaurantContactResponse(String cacheResponse) {
        try {
            JSONObject json = new JSONObject(cacheResponse);
            JSONArray array = json.getJSONArray("branches");
            RestaurantDetail detail = new RestaurantDetail();
            // Falls back to "Km" when the reply names no unit.
            detail.setDistanceUnit(json.optString("distance_unit", "Km"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject branch = array.getJSONObject(i);
                detail.getRestaurantList().add(new Restaurant(branch.optString("name"), branch.optString("address"),
                        branch.optString("email"), branch.optString("phone"), branch.optString("hours"),
                        branch.optDouble("latitude", Double.NaN), branch.optDouble("longitude", Double.NaN)));
            }
            return detail;
        } catch (JSONException e) {
            return null;
        }
    }
    /** The feed categories of an rss.php reply ("rss": id, title, url); the list is null when the reply has none. */
    public RSSInfo parseRSSResponse(String cacheResponse) {
        JSONObject json = toJSON(cacheResponse);
        if (json == null) {
            return null;
        }
        // Unlike the other list parsers, a missing "rss" array still yields an RSSInfo, only with
        // a null list, so callers check the list itself.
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
    /**
     * Sets the stamp card of branch branchID in the global BranchInfo and answers that BranchInfo: the card that
     * the stampcard reply gives when isSuccess is true, a failed card (getSuccess() false) when it is false or the
     * reply is not valid JSON.
     */
    public BranchInfo parseStampInfoResponse(String response, boolean isSuccess, String branchID) {
    	// Starts as the failed card, so both the isSuccess false path and a parse failure end with
    	// an object, never null.
    	StampInfo stampInfo = new StampInfo();
    	if (isSuccess) {
    		try {
    			stampInfo = new StampInfo(new JSONObject(response));
    		} catch (JSONException e) {
    			stampInfo = new StampInfo();
    		}
    	}
    	// Writes into the shared BranchInfo from GlobalVariables, so every holder of it sees the
    	// card. Only branchID decides the match; the reply's own contents are not used for it.
    	BranchInfo branchInfo = GlobalVariables.getInstance().getBranchInfo();
    	for (Branch branch : branchInfo.getBranchList()) {
    		// Every branch with that ID gets the same StampInfo instance. With no match the
    		// BranchInfo is returned unchanged.
    		if (branch.getBranchID().equals(branchID)) branch.setStampInfo(stampInfo);
    	}
    	return branchInfo;
    }
    /**
     * WordPress API: {"server", "latest", "articles", "search", "article_detail", "comments",
     * "post_comment"}; server "" means none is set up; null if unreadable.
     */
    public WPAPI parseWPAPIsResponse(String cacheWPAPIResponse) {
        try {
            JSONObject json = new JSONObject(cacheWPAPIResponse);
            // getString makes "server" the only required key; the others default to "". The
            // argument order has to match the WPAPI constructor.
            return new WPAPI(json.getString("server"), json.optString("latest"), json.optString("articles"),
                    json.optString("search"), json.optString("article_detail"), json.optString("comments"),
                    json.optString("post_comment"));
        } catch (JSONException e) {
            return null;
        }
    }
    /** The theme that v2/theme.php answers, or null when the reply can't be read. */
    public ThemeInfo parseThemeResponse(String response) {
        try {
            // ThemeInfo reads its own fields from the object. Either caught exception type gives
            // null.
            return new ThemeInfo(new JSONObject(response));
        } catch (JSONException | NullPointerException e) {
            ALCUtils.debugLog(LOGID, "parseThemeResponse() " + e);
            return null;
        }
    }

    /**
     * Fills ALCSettings and GlobalVariables from the theme in GlobalVariables: colours, fonts, header
     * image, interface type, version and share values. ThemeActivity calls it after loading the
     * theme, detail screens after a restore.
     */
    public void updateThemeInfo() {
        // Needs a theme already set in GlobalVariables. Every value is overwritten, so calling it
        // again simply reapplies the current theme.
        ThemeInfo themeInfo = GlobalVariables.getInstance().getThemeInfo();
        ALCSettings.BG_COLOR = ALCUtils.getColorInt(themeInfo.getBgColor());
        ALCSettings.HEADER_BG_COLOR = ALCUtils.getColorInt(themeInfo.getHeaderBgColor());
        ALCSettings.TITLE_FONT_COLOR = ALCUtils.getColorInt(themeInfo.getTitleFontColor());
        ALCSettings.DESCRIPTION_FONT_COLOR = ALCUtils.getColorInt(themeInfo.getDescriptionFontColor());
        ALCSettings.MENU_CATEGORY_BG_COLOR = ALCUtils.getColorInt(themeInfo.getMenuCategoryBgColor());
        ALCSettings.MENU_CATEGORY_FONT_COLOR = ALCUtils.getColorInt(themeInfo.getMenuCategoryFontColor());
        ALCSettings.TITLE_FONT_FILE_NAME = themeInfo.getTitleFontFileName();
        ALCSettings.DESCRIPTION_FONT_FILE_NAME = themeInfo.getDescriptionFontFileName();
        // The typefaces are loaded after the file names are stored, because these calls read the
        // names just set.
        ALCSettings.TITLE_FONT_TYPEFACE = getFontTypeface(ALCSettings.TITLE_FONT_FILE_NAME);
        ALCSettings.DESCRIPTION_FONT_TYPEFACE = getFontTypeface(ALCSettings.DESCRIPTION_FONT_FILE_NAME);
        // The category font reuses the title typeface instead of loading a file of its own.
        ALCSettings.MENU_CATEGORY_FONT_TYPEFACE = ALCSettings.TITLE_FONT_TYPEFACE;
        ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE = getFontTypeface("helvetica_bold.ttf");
        ALCSettings.NEW_APP_VERSION = themeInfo.getNewAppVersion();
        ALCSettings.ALC_WEB_LINK = themeInfo.getWebLink();
        ALCSettings.ALC_ANDROID_PLAY_URL = themeInfo.getAndroidPlayURL();
        ALCSettings.TWITTER_APP_ID = themeInfo.getTwitterAppId();
        ALCSettings.SHARE_SERVER_URL = themeInfo.getShareServerURL();
        GlobalVariables.getInstance().setCurrentInterfaceType(themeInfo.getInterfaceType());
        GlobalVariables.getInstance().setHeaderImageURL(themeInfo.getHeaderImageURL());
        // The header's cache file name is derived from its URL with FileCache.createFileName.
        GlobalVariables.getInstance().setHeaderImageName(FileCache.createFileName(themeInfo.getHeaderImageURL()));
    }

    /**
     * The font named fontFileName ships as res/raw/fontFileName (the web pages load it from there
     * too); Typeface reads a copy of it in the cache folder.
     */
    private Typeface getFontTypeface(String fontFileName) {
        // The copy is made once; later calls reuse the file already in the cache directory.
        File fontFile = new File(mActivity.getCacheDir(), fontFileName);
        try {
            if (!fontFile.isFile()) {
                // The resource name is the file name without its last extension, e.g.
                // "helvetica_bold.ttf" gives raw resource "helvetica_bold". A name with no '.'
                // throws here and falls back to the default font.
                String resourceName = fontFileName.substring(0, fontFileName.lastIndexOf('.'));
                try (InputStream in = mActivity.getResources().openRawResource(ALCUtils.getResourceId("raw", resourceName))) {
                    // Files.copy does not overwrite; the isFile check above limits the copy to the
                    // first call.
                    Files.copy(in, fontFile.toPath());
                }
            }
            return Typeface.createFromFile(fontFile);
        } catch (IOException | RuntimeException e) {
            ALCUtils.debugLog(LOGID, "Font " + fontFileName + " not loaded: " + e);
            return Typeface.DEFAULT;
        }
    }
    /** True when get_rid.php accepted the email and password. */
    public boolean userAuthenticationOnRestaurantID(String response) {
        JSONObject json = toJSON(response);
        // All three must hold: a readable reply, status "success" in any letter case, and a
        // non-empty rid; e.g. {"status":"SUCCESS","rid":""} is rejected.
        return json != null && "success".equalsIgnoreCase(json.optString("status")) && json.optString("rid").length() > 0;
    }
}
