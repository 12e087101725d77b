package com.belvinor.ui;

import android.os.Bundle;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCUtils;

/**
 * Static helpers mapping a tab to its activity, icon file name, image URL and intent extras.
 */
public class NavigationUtils {

	
	/**
	 * Intent extra keys. MobileWebpageActivity reads both of them.
	 */
	public static final String TAB_NAME = "tab_name";
	public static final String TAB_TYPE = "tab_type";
	
	public static String getTabIconName(Tab mTab){
		
		// For example, type "Menu" with image date "7" gives "Menu_tab_7.png".
		return String.format("%s_tab_%s.png", mTab.getType(), mTab.getImageDate());	
	}

	public static String getTabImageURL(Tab tabObj){
		
		String tabImageURL = "";
		// Large screens prefer the 2x URL and fall back to the regular one. Other screens never
		// use 2x. The result is "" when no URL is set.
		if(ALCUtils.isLargeScreen()){
			if(tabObj.getImgUrl2x() != null && tabObj.getImgUrl2x().length() != 0){			
				tabImageURL = tabObj.getImgUrl2x();
			}else if(tabObj.getImgUrl() != null && tabObj.getImgUrl().length() != 0){
				tabImageURL = tabObj.getImgUrl();
			}
		}else{
			if(tabObj.getImgUrl() != null && tabObj.getImgUrl().length() != 0){
				tabImageURL = tabObj.getImgUrl();
			}
		}
		return tabImageURL;
	}
	
	public static Class<?> getRequiredActivity(Tab mTab){
		
		// The first match wins. Types compare ignoring case, except "Mobile Website", which uses a
		// case-sensitive contains so numbered types like "Mobile Website 2" match. Unknown types
		// open EventActivity, and getType must not be null.
		return (mTab.getType().equalsIgnoreCase("Event")) ? EventActivity.class 
				: (mTab.getType().equalsIgnoreCase("Notification")) ? NotificationHistoryActivity.class
				: (mTab.getType().equalsIgnoreCase("Version")) ? VersionActivity.class
				: (mTab.getType().equalsIgnoreCase("Links")) ? LinksActivity.class
				: (mTab.getType().equalsIgnoreCase("About us")) ? AboutUsActivity.class
				: (mTab.getType().equalsIgnoreCase("QR Scanner")) ? QRScannerActivity.class
				: (mTab.getType().equalsIgnoreCase("Order History")) ? OrderHistoryActivity.class
				: (mTab.getType().equalsIgnoreCase("Location")) ? LocationActivity.class
				: (mTab.getType().equalsIgnoreCase("Gallery")) ? ImageGalleryActivity.class
				: (mTab.getType().equalsIgnoreCase("Guest Book")) ? GuestbookActivity.class
				: (mTab.getType().equalsIgnoreCase("Coupon")) ? CouponsActivity.class
				: (mTab.getType().equalsIgnoreCase("Banners")) ? BannersActivity.class
				: (mTab.getType().equalsIgnoreCase("Menu") || mTab.getType().equalsIgnoreCase("Directory")) ? MenuActivity.class
				: (mTab.getType().equalsIgnoreCase("RSS")) ? RSSActivity.class
				: (mTab.getType().equalsIgnoreCase("Wordpress")) ? WPArticlesActivity.class
				: (mTab.getType().equalsIgnoreCase("Favorite")) ? FavoriteActivity.class
				: (mTab.getType().contains("Mobile Website")) ? MobileWebpageActivity.class
				: (mTab.getType().equalsIgnoreCase("Stamp")) ? StampsActivity.class
				: (mTab.getType().equalsIgnoreCase("More")) ? MoreActivity.class
				: EventActivity.class;
	}
	
	public static Bundle getCommonBundle(Tab tab) {
		
		Bundle bundle = new Bundle();
		bundle.putString(TAB_NAME, tab.getTitle());
		// The type is passed unchanged so MobileWebpageActivity can split the website number from
		// it.
		bundle.putString(TAB_TYPE, tab.getType());
		
		return bundle;
	}
	
	/**
	 * Returns the first tab whose type matches ignoring case. It returns null when nothing matches
	 * or the tab list is null. The theme info must be non-null.
	 */
	public static Tab getRequiredTab(String tabType) {
	
		Tab tab = null;
		ThemeInfo mThemeInfo = GlobalVariables.getInstance().getThemeInfo();
		if(mThemeInfo.getTabsList()!= null){
			
			final int size = mThemeInfo.getTabsList().size();
			for(int i = 0; i < size ; i++) {
				
				if(mThemeInfo.getTabsList().get(i).getType().equalsIgnoreCase(tabType)){
					tab = mThemeInfo.getTabsList().get(i);
					break;
				}
			}
		}
		return tab;
	}
}
