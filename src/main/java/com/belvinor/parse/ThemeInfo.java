/*
 * Builds the theme from one JSON object. The constructor throws JSONException when a required key
 * is missing, so a partial theme is never created, while optional keys fall back to "" or a fixed
 * default. Each tab object becomes a Tab appended in reply order. The theme then travels as a
 * Parcelable: one string array for all eighteen text fields, followed by the typed tab list, read
 * back in the same order.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The restaurant's theme (v2/theme.php): colours as "#RRGGBB" strings, font file names, header
 * image, interface type ("freestyle" or "tabs"), version and share values, and the tabs.
 * JSONResponseParseHandler.updateThemeInfo copies it into ALCSettings.
 */
public class ThemeInfo implements Parcelable {

	private String interfaceType;
	private String bgColor;
	private String headerBgColor;
	private String titleFontColor;
	private String descriptionFontColor;
	private String menuCategoryBgColor;
	private String menuCategoryFontColor;
	private String titleFontFileName;
	private String descriptionFontFileName;
	private String headerImageURL;
	private String slideHeaderBG;
	private String slideHeaderFont;
	private String slideHeaderLine;
	private String newAppVersion;
	private String webLink;
	private String androidPlayURL;
	private String twitterAppId;
	private String shareServerURL;
	private List<Tab> tabsList = new ArrayList<Tab>();

	public ThemeInfo(JSONObject theme) throws JSONException {
		// getString throws when the key is missing, so any of these required fields can reject the
		// whole theme. The optString lines yield "" instead.
		interfaceType = theme.getString("interface_type");
		bgColor = theme.getString("bg_color");
		headerBgColor = theme.getString("header_bg_color");
		titleFontColor = theme.getString("title_font_color");
		descriptionFontColor = theme.getString("description_font_color");
		menuCategoryBgColor = theme.getString("menu_category_bg_color");
		menuCategoryFontColor = theme.getString("menu_category_font_color");
		titleFontFileName = theme.getString("title_font");
		descriptionFontFileName = theme.getString("description_font");
		headerImageURL = theme.optString("header_image");
		slideHeaderBG = theme.getString("slide_header_bg");
		slideHeaderFont = theme.getString("slide_header_font");
		slideHeaderLine = theme.getString("slide_header_line");
		// The only optional field whose default is not "": it becomes "0" when the key is absent.
		newAppVersion = theme.optString("new_app_version", "0");
		webLink = theme.optString("web_link");
		androidPlayURL = theme.optString("play_url");
		twitterAppId = theme.optString("twitter_app_id");
		shareServerURL = theme.optString("share_url");

		// tabs is required: a missing array throws, while an empty one leaves tabsList empty.
		// Within each tab only type and title are required, and a tab lacking either aborts the
		// whole theme, not just that tab.
		JSONArray tabs = theme.getJSONArray("tabs");
		for (int i = 0; i < tabs.length(); i++) {
			JSONObject tabJson = tabs.getJSONObject(i);
			Tab tab = new Tab();
			tab.setType(tabJson.getString("type"));
			tab.setTitle(tabJson.getString("title"));
			tab.setImgUrl(tabJson.optString("img"));
			tab.setImgUrl2x(tabJson.optString("img2x"));
			tab.setImageDate(tabJson.optString("image_date"));
			tab.setTarget(tabJson.optString("target"));
			// optInt gives 0 for a missing or non-numeric badge.
			tab.setTabBadgeCount(tabJson.optInt("badge"));
			tabsList.add(tab);
		}
	}

	public String getInterfaceType() {
		return interfaceType;
	}

	public String getBgColor() {
		return bgColor;
	}

	public String getHeaderBgColor() {
		return headerBgColor;
	}

	public String getTitleFontColor() {
		return titleFontColor;
	}

	public String getDescriptionFontColor() {
		return descriptionFontColor;
	}

	public String getMenuCategoryBgColor() {
		return menuCategoryBgColor;
	}

	public String getMenuCategoryFontColor() {
		return menuCategoryFontColor;
	}

	public String getTitleFontFileName() {
		return titleFontFileName;
	}

	public String getDescriptionFontFileName() {
		return descriptionFontFileName;
	}

	public String getHeaderImageURL() {
		return headerImageURL;
	}

	public String getSlideHeaderBG() {
		return slideHeaderBG;
	}

	public String getSlideHeaderFont() {
		return slideHeaderFont;
	}

	public String getSlideHeaderLine() {
		return slideHeaderLine;
	}

	public String getNewAppVersion() {
		return newAppVersion;
	}

	public String getWebLink() {
		return webLink;
	}

	public String getAndroidPlayURL() {
		return androidPlayURL;
	}

	public String getTwitterAppId() {
		return twitterAppId;
	}

	public String getShareServerURL() {
		return shareServerURL;
	}

	/**
	 * Returns the live list, so callers that change it change the theme, including what a later
	 * writeToParcel sends.
	 */
	public List<Tab> getTabsList() {
		return tabsList;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	private ThemeInfo(Parcel in) {
		// The i++ index walks the array in the order writeToParcel built it. The array has
		// eighteen entries, and these reads must stay in step with that list.
		String[] values = in.createStringArray();
		int i = 0;
		interfaceType = values[i++];
		bgColor = values[i++];
		headerBgColor = values[i++];
		titleFontColor = values[i++];
		descriptionFontColor = values[i++];
		menuCategoryBgColor = values[i++];
		menuCategoryFontColor = values[i++];
		titleFontFileName = values[i++];
		descriptionFontFileName = values[i++];
		headerImageURL = values[i++];
		slideHeaderBG = values[i++];
		slideHeaderFont = values[i++];
		slideHeaderLine = values[i++];
		newAppVersion = values[i++];
		webLink = values[i++];
		androidPlayURL = values[i++];
		twitterAppId = values[i++];
		shareServerURL = values[i++];
		// readTypedList fills the empty tabsList, already created by the field initializer, using
		// Tab.CREATOR. This matches the writeTypedList that follows the string array.
		in.readTypedList(tabsList, Tab.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Eighteen strings in a fixed order. A field added here must be read at the same position
		// in the Parcel constructor, or every later field shifts by one.
		dest.writeStringArray(new String[] { interfaceType, bgColor, headerBgColor, titleFontColor,
				descriptionFontColor, menuCategoryBgColor, menuCategoryFontColor, titleFontFileName,
				descriptionFontFileName, headerImageURL, slideHeaderBG, slideHeaderFont, slideHeaderLine,
				newAppVersion, webLink, androidPlayURL, twitterAppId, shareServerURL });
		dest.writeTypedList(tabsList);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ThemeInfo> CREATOR = new Parcelable.Creator<ThemeInfo>() {
		public ThemeInfo createFromParcel(Parcel in) {
			return new ThemeInfo(in);
		}

		public ThemeInfo[] newArray(int size) {
			return new ThemeInfo[size];
		}
	};
}
