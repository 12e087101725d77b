/*
 * The base screen for tab content. onCreate binds the drawer, tab bar and right menu list and puts
 * a LeftMenuListFragment into the left frame. onResume syncs the header button, tab bar and left
 * menu with the interface type held in GlobalVariables, which is read again each time. startTab
 * moves between tabs with intent flags and finishing that depend on that type. Subclasses fill the
 * right menu with RSS or WordPress categories and get the choice back through updateRssList or
 * updateWPList, picked by their runtime class.
 */
package com.belvinor.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.Rss;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.push.PushService;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the tab screens: the header of BaseHeaderActivity, LeftMenuListFragment as the left
 * slide menu, a right slide menu for RSS / WordPress categories and, in the "tabs" interface, a
 * tab bar with the first four tabs and More.
 */
public class BaseActivity extends BaseHeaderActivity {

	private static final String LOGID = BaseActivity.class.getSimpleName();
	/**
	 * The number of theme tabs shown before the More item takes the last place.
	 */
	protected static final int TAB_BAR_SIZE = 4;

	/**
	 * A subclass must set this before BaseActivity.onCreate reads it. It goes into the left menu's
	 * arguments, skips the left menu update in onResume and keeps this screen open after startTab.
	 */
	public boolean isFreestyleActivity;
	/**
	 * Inner screens set this false so onResume leaves the header button and tab bar visibility to
	 * them.
	 */
	public boolean isRootActivity = true;

	private DrawerLayout mDrawerLayout;
	private LeftMenuListFragment mLeftMenuFragment;
	private ListView mRightMenuList;
	/**
	 * Holds either Rss objects or category maps, whichever setter ran last. Its positions match
	 * the titles in the adapter.
	 */
	private List<?> mRightSlideItems;
	private LinearLayout mTabBar;
	// True when MoreActivity opened this tab, so the tab bar marks More.
	private boolean isOpenedFromMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The global flag is read once and cleared at once, so only the next BaseActivity created
		// sees it set.
		isOpenedFromMore = GlobalVariables.isComingFromMoreTabs;
		GlobalVariables.isComingFromMoreTabs = false;

		mDrawerLayout = (DrawerLayout) findViewById(ALCUtils.getResourceId("id", "drawer_layout"));
		mTabBar = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "tab_bar"));
		mRightMenuList = (ListView) findViewById(ALCUtils.getResourceId("id", "right_menu_list"));
		mRightMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRightSlideItemClick(position);
			}
		});

		// This button is inherited and is used only after super.onCreate has run.
		headerLeftSlideBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenuToggle();
			}
		});
		setHeaderTitle(getIntent().getStringExtra(NavigationUtils.TAB_NAME));

		// On a fresh start the fragment is created. After recreation the fragment manager has
		// already restored it into the frame, so it is looked up rather than added a second time.
		if (savedInstanceState == null) {
			mLeftMenuFragment = new LeftMenuListFragment();
			Bundle args = new Bundle();
			args.putBoolean("isSlidingMenuItem", isFreestyleActivity);
			mLeftMenuFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.replace(ALCUtils.getResourceId("id", "left_menu_frame"), mLeftMenuFragment).commit();
		} else {
			mLeftMenuFragment = (LeftMenuListFragment) getSupportFragmentManager()
					.findFragmentById(ALCUtils.getResourceId("id", "left_menu_frame"));
		}

		// The tabs interface moves between screens with the tab bar only.
		if (getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			disableSlidingMenuTouch();
		} else {
			enableLeftSlidingMenu();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The interface type is read again on every resume, so a change made elsewhere shows when
		// this screen returns.
		boolean isTabs = getCurrentLayoutType().equalsIgnoreCase("tabs");
		// SubMenuActivity and other inner screens clear isRootActivity and hide these themselves.
		if (isRootActivity) {
			headerLeftSlideBtn.setVisibility(isTabs ? View.GONE : View.VISIBLE);
			mTabBar.setVisibility(isTabs ? View.VISIBLE : View.GONE);
		}
		// The bar is rebuilt on each resume so the selection and badges follow the current state.
		if (isTabs) {
			setupTabBar();
		}
		// Freestyle screens skip the left menu update.
		if (!isFreestyleActivity) {
			mLeftMenuFragment.setAndUpdateLeftSlideMenuInfo(getIntent().getStringExtra(NavigationUtils.TAB_TYPE));
		}
	}

	/**
	 * This is never cached. Every caller sees the current global interface type.
	 */
	public String getCurrentLayoutType() {
		return GlobalVariables.getInstance().getCurrentInterfaceType();
	}

	public ThemeInfo getThemeInfo() {
		return GlobalVariables.getInstance().getThemeInfo();
	}

	public View getTabBarView() {
		return mTabBar;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Tab navigation

	/**
	 * Opens the tab at this index of the theme. In the tabs interface each tab bar screen starts a
	 * task of its own (a tab opened from More stays above More); in freestyle the tab screen opens
	 * above FreestyleActivity and replaces the tab screen that was open.
	 */
	public void startRequiredActivity(int position, boolean isFromTabBar) {
		// position indexes the full theme tab list, not the tab bar, so tabs beyond the bar can be
		// opened from More.
		startTab(getThemeInfo().getTabsList().get(position), isFromTabBar);
	}

	private void startTab(Tab tab, boolean isFromTabBar) {
		ALCUtils.debugLog(LOGID, "startTab() " + tab.getType() + " fromTabBar " + isFromTabBar);
		Intent intent = new Intent(this, NavigationUtils.getRequiredActivity(tab));
		intent.putExtras(NavigationUtils.getCommonBundle(tab));
		// A tab opened afresh comes back from no detail screen, so it skips no load.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
		// The drawers close first so this screen is not left with an open menu when it comes back.
		mDrawerLayout.closeDrawers();
		if (getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			// The global flag is read at the moment of the click. When it is set, no flags are
			// added and the tab stacks above More in this task. Otherwise NEW_TASK with CLEAR_TASK
			// leaves the new tab as the task's only screen.
			if (!GlobalVariables.isComingFromMoreTabs) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			startActivity(intent);
		} else {
			startActivity(intent);
			// The freestyle home stays beneath. Any other tab screen finishes so tab screens do
			// not pile up.
			if (!isFreestyleActivity) {
				finish();
			}
		}
	}

	/**
	 * The tab bar holds the first four tabs and, when the theme has more, a More item that opens
	 * MoreActivity with the rest.
	 */
	private void setupTabBar() {
		// The bar is emptied first because it is rebuilt on every resume and on every badge
		// change.
		mTabBar.removeAllViews();
		// A copy, so the theme's list is never changed. subList.add writes More into this copy at
		// index four. For example, six tabs give the first four plus More, and four or fewer tabs
		// are all shown with no More.
		List<Tab> tabs = new ArrayList<Tab>(getThemeInfo().getTabsList());
		if (tabs.size() > TAB_BAR_SIZE) {
			Tab moreTab = new Tab();
			moreTab.setType("More");
			moreTab.setTitle(getString(ALCUtils.getResourceId("string", "more")));
			moreTab.setTabBitmap(BitmapFactory.decodeResource(getResources(), ALCUtils.getResourceId("drawable", "ic_tab_more")));
			tabs = tabs.subList(0, TAB_BAR_SIZE);
			tabs.add(moreTab);
		}
		// More is marked when this screen was opened from MoreActivity. Otherwise this screen's
		// tab type is marked, compared ignoring case.
		String currentType = isOpenedFromMore ? "More" : getIntent().getStringExtra(NavigationUtils.TAB_TYPE);
		ThemeInfo themeInfo = getThemeInfo();
		mTabBar.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
		for (final Tab tab : tabs) {
			View item = getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "tab_bar_item"), mTabBar, false);
			TextView title = (TextView) item.findViewById(ALCUtils.getResourceId("id", "title"));
			title.setText(tab.getTitle());
			title.setTextColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderFont()));
			((ImageView) item.findViewById(ALCUtils.getResourceId("id", "icon"))).setImageBitmap(tab.getTabBitmap());
			item.setSelected(tab.getType().equalsIgnoreCase(currentType));
			if (item.isSelected()) {
				item.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderLine()));
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click passes true and goes through the same flag and finishing rules as
					// any other tab start.
					startTab(tab, true);
				}
			});
			mTabBar.addView(item);
		}
	}

	/**
	 * Sets the Favorite tab's badge to the number of saved favourites and redraws the menus.
	 */
	public void setAndUpdateFavoriteBadges() {
		// With no Favorite tab in the theme nothing changes, not even the menus.
		Tab favoriteTab = NavigationUtils.getRequiredTab("Favorite");
		if (favoriteTab != null) {
			// The badge is the count of saved favourites at this moment. The left menu and tab bar
			// are rebuilt so they show it.
			favoriteTab.setTabBadgeCount(FileLoader.getFavorites().size());
			mLeftMenuFragment.refreshMenu();
			if (getCurrentLayoutType().equalsIgnoreCase("tabs")) {
				setupTabBar();
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Slide menus

	public void slideMenuToggle() {
		// Only the left drawer toggles here. The right one is opened by showRightSlideMenu.
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			mDrawerLayout.openDrawer(Gravity.START);
		}
	}

	/** Both slide menus follow touch. */
	public void enableSlidingMenu() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/** Only the left slide menu follows touch; the right one opens with its header button. */
	public void enableLeftSlidingMenu() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
	}

	/** No slide menu follows touch (maps, inner screens); the buttons still open them. */
	public void disableSlidingMenuTouch() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void showRightSlideMenu() {
		mDrawerLayout.openDrawer(Gravity.END);
	}

	public void setRightSlideRSSInfo(String selectedCatId, List<Rss> rssList) {
		List<String> titles = new ArrayList<String>();
		// A value of -1 means no ID matched, so nothing is checked. Matching ignores case and the
		// last match wins. For example, IDs a, b, c with "B" selected check index 1.
		int selected = -1;
		for (Rss rss : rssList) {
			if (rss.getId().equalsIgnoreCase(selectedCatId)) {
				selected = titles.size();
			}
			titles.add(rss.getTitle());
		}
		setRightSlideItems(rssList, titles, selected);
	}

	public void setRightSlideWPInfo(String selectedCatId, List<HashMap<String, String>> articleCategoryList) {
		List<String> titles = new ArrayList<String>();
		int selected = -1;
		// Same matching as for RSS, but the ID and the title come from the categoryID and
		// categoryName keys.
		for (HashMap<String, String> category : articleCategoryList) {
			if (category.get("categoryID").equalsIgnoreCase(selectedCatId)) {
				selected = titles.size();
			}
			titles.add(category.get("categoryName"));
		}
		setRightSlideItems(articleCategoryList, titles, selected);
	}

	/**
	 * The items and the adapter are replaced together so a clicked position always indexes the
	 * list that built the titles.
	 */
	private void setRightSlideItems(List<?> items, List<String> titles, int selected) {
		mRightSlideItems = items;
		// Single choice mode together with the activated item layout is what lets setItemChecked
		// highlight the current category.
		mRightMenuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mRightMenuList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, titles));
		if (selected >= 0) {
			mRightMenuList.setItemChecked(selected, true);
		}
	}

	@SuppressWarnings("unchecked")
	private void onRightSlideItemClick(int position) {
		mDrawerLayout.closeDrawer(Gravity.END);
		Object item = mRightSlideItems.get(position);
		// The handler is picked by runtime class. In any other subclass a click only closes the
		// drawer.
		if (this instanceof RSSActivity) {
			((RSSActivity) this).updateRssList((Rss) item);
		} else if (this instanceof WPArticlesActivity) {
			((WPArticlesActivity) this).updateWPList((HashMap<String, String>) item);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * The newest last known location of the enabled providers, or null; kept in GlobalVariables.
	 */
	public Location getLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = null;
		try {
			// Only enabled providers are asked, and the fix with the latest time wins. For
			// example, gps at time 1000 and network at 2000 give the network fix.
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
		} catch (SecurityException e) {
			ALCUtils.debugLog(LOGID, "getLocation() " + e);
		}
		// A null result leaves the location already stored in GlobalVariables as it was.
		if (location != null) {
			GlobalVariables.getInstance().setCurrentLocation(location);
		}
		return location;
	}

	public boolean isAppSubscribedToPushNotification() {
		return PushService.isSubscribed(this);
	}

	public void subscribePushNotification() {
		PushService.subscribe(this, GlobalVariables.getInstance().getRestaurantId());
	}

	public void unSubscribePushNotification() {
		PushService.unsubscribe(this);
	}

	/**
	 * Demo build: forgets the restaurant, so the next start shows the login form, and returns to it.
	 */
	public void onLogOutClick() {
		ALCUtils.debugLog(LOGID, "onLogOutClick()");
		FileLoader.deleteCacheJSONFile(FileCache.LOGIN_RESTID());
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TASK removes every screen in the task, so back cannot return to the tabs after
		// logging out.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
