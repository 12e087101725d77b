/*
 * A process-wide singleton holds the state that screens share: the selected restaurant, branch,
 * article, event and sub-menu, the theme, header images, pager positions and a few static flags.
 * getInstance creates it lazily under the class lock. clearAllData swaps in a fresh instance that
 * carries over only the restaurant id. Nothing is persisted, so all of it is lost with the
 * process, and the accessors themselves are not synchronized.
 */
package com.belvinor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import com.belvinor.parse.Article;
import com.belvinor.parse.BranchInfo;
import com.belvinor.parse.Event;
import com.belvinor.parse.Restaurant;
import com.belvinor.parse.SubMenu;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.parse.WPAPI;
import java.util.List;

import com.belvinor.util.ALCSettings;

/**
 * The app's state while it runs: the restaurant, its theme and what the screens hand on to each other.
 */
public class GlobalVariables {
	/**
	 * clearAllData replaces this instance rather than clearing it, so any reference to the old
	 * instance held elsewhere keeps the old values.
	 */
	private static GlobalVariables instance;

	/**
	 * These static flags belong to the class, not the instance, so clearAllData leaves them as
	 * they are.
	 */
	public static boolean IS_COMING_FROM_DETAIL_VIEW;
	public static boolean IS_COMING_FROM_DETAIL_VIEW_FRAGMENT;
	public static boolean IS_FROM_PASSCODE_SUCCESS;
	public static boolean IS_UPDATING_BRANCH_STAMPS;
	public static boolean isComingFromMoreTabs;

	/**
	 * These public instance flags go back to false on clearAllData, unlike the static ones above.
	 */
	public boolean isMoreBadgeUpdateRequired;
	public boolean isMoreThemeUpdatedRequired;
	public boolean isVersionThemeUpdatedRequired;

	private List<?> articleImageList;
	/**
	 * The page indexes start at 0 and are not bounded here; a reader must check them against its
	 * own page count.
	 */
	private int bannerCurrentPage;
	private BranchInfo branchInfo;
	/**
	 * Starts as an empty string rather than null, so calling equals on it before any set cannot
	 * throw.
	 */
	private String currentInterfaceType = "";
	private Location currentLocation;
	/**
	 * Holds the text "branch.state" until a screen sets it.
	 */
	private String currentLocationState = "branch.state";
	private int currentPageIndex;
	private Bitmap headerBitmap;
	private String headerImageName;
	private String headerImageURL;
	private Bitmap loadingThumbImage;
	private int promotionCurrentPageIndex;
	private String restaurantId;
	private String scannedItemId;
	private Article selectedArticle;
	private Restaurant selectedBranch;
	private Event selectedEvent;
	private SubMenu selectedSubMenu;
	private Intent shoppingCartInitiatedIntent;
	private ThemeInfo themeInfo;
	private WPAPI wPAPIs;

	/**
	 * synchronized, so two threads that call first at the same moment get one instance; later
	 * calls just return it.
	 */
	public static synchronized GlobalVariables getInstance() {
		if (instance == null) {
			instance = new GlobalVariables();
		}
		return instance;
	}

	/** Forgets everything kept for the previous restaurant; the logged-in restaurant id stays. */
	public void clearAllData() {
		// Callers must go through getInstance again afterwards, because this object still holds
		// its old data.
		instance = new GlobalVariables();
		// Copies the raw field rather than calling getRestaurantId, so a client build with no id
		// set still falls back after the reset instead of storing the default.
		instance.restaurantId = restaurantId;
	}

	public List<?> getArticleImageList() {
		return articleImageList;
	}

	public void setArticleImageList(List<?> articleImageList) {
		this.articleImageList = articleImageList;
	}

	public int getBannerCurrentPage() {
		return bannerCurrentPage;
	}

	public void setBannerCurrentPage(int bannerCurrentPage) {
		this.bannerCurrentPage = bannerCurrentPage;
	}

	public BranchInfo getBranchInfo() {
		return branchInfo;
	}

	public void setBranchInfo(BranchInfo branchInfo) {
		this.branchInfo = branchInfo;
	}

	public String getCurrentInterfaceType() {
		return currentInterfaceType;
	}

	public void setCurrentInterfaceType(String currentInterfaceType) {
		this.currentInterfaceType = currentInterfaceType;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}

	public String getCurrentLocationState() {
		return currentLocationState;
	}

	public void setCurrentLocationState(String currentLocationState) {
		this.currentLocationState = currentLocationState;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}

	public Bitmap getHeaderBitmap() {
		return headerBitmap;
	}

	public void setHeaderBitmap(Bitmap headerBitmap) {
		this.headerBitmap = headerBitmap;
	}

	public String getHeaderImageName() {
		return headerImageName;
	}

	public void setHeaderImageName(String headerImageName) {
		this.headerImageName = headerImageName;
	}

	public String getHeaderImageURL() {
		return headerImageURL;
	}

	public void setHeaderImageURL(String headerImageURL) {
		this.headerImageURL = headerImageURL;
	}

	public Bitmap getLoadingThumbImage() {
		return loadingThumbImage;
	}

	public int getPromotionCurrentPageIndex() {
		return promotionCurrentPageIndex;
	}

	public void setPromotionCurrentPageIndex(int promotionCurrentPageIndex) {
		this.promotionCurrentPageIndex = promotionCurrentPageIndex;
	}

	/** The logged-in restaurant; in the client build, its built-in id until one is set. */
	public String getRestaurantId() {
		// The fallback is only returned, never stored. With IS_DEMO_APP false and no id set this
		// returns CLIENT_RESTAURANT_ID, while a demo build returns null until setRestaurantId is
		// called.
		if (restaurantId == null && !ALCSettings.IS_DEMO_APP) {
			return ALCSettings.CLIENT_RESTAURANT_ID;
		}
		return restaurantId;
	}

	public void setRestaurantId(String restaurantId) {
		// Setting null brings back the client fallback in getRestaurantId.
		this.restaurantId = restaurantId;
	}

	public String getScannedItemId() {
		return scannedItemId;
	}

	public void setScannedItemId(String scannedItemId) {
		this.scannedItemId = scannedItemId;
	}

	public Article getSelectedArticle() {
		return selectedArticle;
	}

	public void setSelectedArticle(Article selectedArticle) {
		this.selectedArticle = selectedArticle;
	}

	public Restaurant getSelectedBranch() {
		return selectedBranch;
	}

	public void setSelectedBranch(Restaurant selectedBranch) {
		this.selectedBranch = selectedBranch;
	}

	public Event getSelectedEvent() {
		return selectedEvent;
	}

	public void setSelectedEvent(Event selectedEvent) {
		this.selectedEvent = selectedEvent;
	}

	public SubMenu getSelectedSubMenu() {
		return selectedSubMenu;
	}

	public void setSelectedSubMenu(SubMenu selectedSubMenu) {
		this.selectedSubMenu = selectedSubMenu;
	}

	public Intent getShoppingCartInitiatedIntent() {
		return shoppingCartInitiatedIntent;
	}

	public void setShoppingCartInitiatedIntent(Intent shoppingCartInitiatedIntent) {
		this.shoppingCartInitiatedIntent = shoppingCartInitiatedIntent;
	}

	public ThemeInfo getThemeInfo() {
		return themeInfo;
	}

	public void setThemeInfo(ThemeInfo themeInfo) {
		this.themeInfo = themeInfo;
	}

	public WPAPI getWPAPIs() {
		return wPAPIs;
	}

	public void setWPAPIs(WPAPI wPAPIs) {
		this.wPAPIs = wPAPIs;
	}
}
