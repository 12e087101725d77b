/*
 * Static helpers that turn a Tab into what navigation needs: an icon file name, an image URL
 * suited to the screen, the activity class to open, and a Bundle of intent extras. getRequiredTab
 * finds a tab by type in the global theme. TAB_NAME and TAB_TYPE are the extra keys the activities
 * read back, such as the site number MobileWebpageActivity takes from TAB_TYPE.
 */
package com.belvinor.ui;

import android.os.Bundle;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCUtils;

public class NavigationUtils {

	
	public static final String TAB_NAME = "tab_name";
	public static final String TAB_TYPE = "tab_type";
	
	public static String getTabIconName(Tab tab){
		
		// Combines the tab type and image date, e.g. type "RSS" gives "RSS_tab_<image date>.png".
		return String.format("%s_tab_%s.png", tab.getType(), tab.getImageDate());	
	}

	public static String getTabImageURL(Tab tab){
		
		String tabImageURL = "";
		// Large screens prefer the 2x URL and fall back to the normal one; other screens use only
		// the normal URL; the result is "" when neither is set.
		if(ALCUtils.isLargeScreen()){
			if(tab.getImgUrl2x() != null && tab.getImgUrl2x().length() != 0){			
				tabImageURL = tab.getImgUrl2x();
			}else if(tab.getImgUrl() != null && tab.getImgUrl().length() != 0){
				tabImageURL = tab.getImgUrl();
			}
		}else{
			if(tab.getImgUrl() != null && tab.getImgUrl().length() != 0){
				tabImageURL = tab.getImgUrl();
			}
		}
		return tabImageURL;
	}
	
	public static Class<?> getRequiredActivity(Tab tab){
		
		// Types match whole and ignoring case, except Mobile Website, which matches by a
		// case-sensitive contains so "Mobile Website 2" also hits; Menu and Directory share
		// MenuActivity, and unknown types fall back to EventActivity.
		return (tab.getType().equalsIgnoreCase("Event")) ? EventActivity.class 
				: (tab.getType().equalsIgnoreCase("Notification")) ? NotificationHistoryActivity.class
				: (tab.getType().equalsIgnoreCase("Version")) ? VersionActivity.class
				: (tab.getType().equalsIgnoreCase("Links")) ? LinksActivity.class
				: (tab.getType().equalsIgnoreCase("About us")) ? AboutUsActivity.class
				: (tab.getType().equalsIgnoreCase("QR Scanner")) ? QRScannerActivity.class
				: (tab.getType().equalsIgnoreCase("Order History")) ? OrderHistoryActivity.class
				: (tab.getType().equalsIgnoreCase("Location")) ? LocationActivity.class
				: (tab.getType().equalsIgnoreCase("Gallery")) ? ImageGalleryActivity.class
				: (tab.getType().equalsIgnoreCase("Guest Book")) ? GuestbookActivity.class
				: (tab.getType().equalsIgnoreCase("Coupon")) ? CouponsActivity.class
				: (tab.getType().equalsIgnoreCase("Banners")) ? BannersActivity.class
				: (tab.getType().equalsIgnoreCase("Menu") || tab.getType().equalsIgnoreCase("Directory")) ? MenuActivity.class
				: (tab.getType().equalsIgnoreCase("RSS")) ? RSSActivity.class
				: (tab.getType().equalsIgnoreCase("Wordpress")) ? WPArticlesActivity.class
				: (tab.getType().equalsIgnoreCase("Favorite")) ? FavoriteActivity.class
				: (tab.getType().contains("Mobile Website")) ? MobileWebpageActivity.class
				: (tab.getType().equalsIgnoreCase("Stamp")) ? StampsActivity.class
				: (tab.getType().equalsIgnoreCase("More")) ? MoreActivity.class
				: EventActivity.class;
	}
	
	public static Bundle getCommonBundle(Tab tab) {
		
		Bundle bundle = new Bundle();
		bundle.putString(TAB_NAME, tab.getTitle());
		// The full type is passed, e.g. "Mobile Website 2", so the receiving activity can read the
		// trailing number.
		bundle.putString(TAB_TYPE, tab.getType());
		
		return bundle;
	}
	
	public static Tab getRequiredTab(String tabType) {
	
		Tab tab = null;
		// Returns the first tab whose type matches ignoring case, or null when there is no match
		// or no tab list; the theme itself must not be null.
		ThemeInfo themeInfo = GlobalVariables.getInstance().getThemeInfo();
		if(themeInfo.getTabsList()!= null){
			
			final int size = themeInfo.getTabsList().size();
			for(int i = 0; i < size ; i++) {
				
				if(themeInfo.getTabsList().get(i).getType().equalsIgnoreCase(tabType)){
					tab = themeInfo.getTabsList().get(i);
					break;
				}
			}
		}
		return tab;
	}
}
