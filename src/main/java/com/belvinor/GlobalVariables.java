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

public class GlobalVariables {
    public static boolean IS_COMING_FROM_DETAIL_VIEW;
    public static boolean IS_COMING_FROM_DETAIL_VIEW_FRAGMENT;
    public static boolean IS_FROM_PASSCODE_SUCCESS;
    public static boolean IS_UPDATING_BRANCH_STAMPS;
    public static boolean isComingFromMoreTabs;
    public boolean isMoreBadgeUpdateRequired;
    public boolean isMoreThemeUpdatedRequired;
    public boolean isVersionThemeUpdatedRequired;
    public static GlobalVariables getInstance() { return null; }
    public void clearAllData() { }
    public int getBannerCurrentPage() { return 0; }
    public BranchInfo getBranchInfo() { return null; }
    public String getCurrentInterfaceType() { return null; }
    public Location getCurrentLocation() { return null; }
    public String getCurrentLocationState() { return null; }
    public int getCurrentPageIndex() { return 0; }
    public Bitmap getHeaderBitmap() { return null; }
    public String getHeaderImageName() { return null; }
    public String getHeaderImageURL() { return null; }
    public Bitmap getLoadingThumbImage() { return null; }
    public int getPromotionCurrentPageIndex() { return 0; }
    public String getRestaurantId() { return null; }
    public String getScannedItemId() { return null; }
    public Article getSelectedArticle() { return null; }
    public Restaurant getSelectedBranch() { return null; }
    public Event getSelectedEvent() { return null; }
    public SubMenu getSelectedSubMenu() { return null; }
    public Intent getShoppingCartInitiatedIntent() { return null; }
    public ThemeInfo getThemeInfo() { return null; }
    public WPAPI getWPAPIs() { return null; }
    public void setArticleImageList(List<?> gallayImageList) { }
    public void setBannerCurrentPage(int currentPage) { }
    public void setBranchInfo(BranchInfo brInfoObj) { }
    public void setCurrentLocation(Location location) { }
    public void setCurrentLocationState(String str) { }
    public void setCurrentPageIndex(int newPage) { }
    public void setHeaderBitmap(Bitmap loadedImage) { }
    public void setPromotionCurrentPageIndex(int i) { }
    public void setRestaurantId(String restId) { }
    public void setScannedItemId(String str) { }
    public void setSelectedArticle(Article article) { }
    public void setSelectedBranch(Restaurant branch) { }
    public void setSelectedEvent(Event event) { }
    public void setSelectedSubMenu(SubMenu subMenu) { }
    public void setShoppingCartInitiatedIntent(Intent intent) { }
    public void setThemeInfo(ThemeInfo themeInfo) { }
    public void setWPAPIs(WPAPI wPAPI) { }
}
