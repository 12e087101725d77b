package com.belvinor.ui;

import android.location.Location;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.Rss;
import com.belvinor.parse.ThemeInfo;
import java.util.HashMap;
import java.util.List;

public class BaseActivity extends BaseHeaderActivity {
    public boolean isFreestyleActivity;
    public boolean isRootActivity;
    public void disableSlidingMenuTouch() { }
    public void enableLeftSlidingMenu() { }
    public void enableSlidingMenu() { }
    public String getCurrentLayoutType() { return null; }
    public Location getLocation() { return null; }
    public View getTabBarView() { return null; }
    public ThemeInfo getThemeInfo() { return null; }
    public boolean isAppSubscribedToPushNotification() { return false; }
    public void onLogOutClick() { }
    public void setAndUpdateFavoriteBadges() { }
    public void setRightSlideRSSInfo(String firstCatId, List<Rss> rssList) { }
    public void setRightSlideWPInfo(String categoryId, List<HashMap<String,String>> articleCategoryList) { }
    public void showRightSlideMenu() { }
    public void slideMenuToggle() { }
    public void startRequiredActivity(int position, boolean flag) { }
    public void subscribePushNotification() { }
    public void unSubscribePushNotification() { }
}
