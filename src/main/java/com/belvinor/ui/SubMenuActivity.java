/*
 * Shows one menu or directory category, or a set of search results, as a paged list with a map of
 * the entries that have coordinates. onCreate takes the category or query from saved state or the
 * intent and seeds the list with leading rows. In NORMAL mode it first sends a version request
 * through requestToGetMenusVersionForRestaurantID, which can show cached JSON at once;
 * MenusVersionRequestHandler then fetches the page with requestToGetMenusForRestaurantID only when
 * there is no cache or the versions differ. MenusRequestHandler parses each page and passes it to
 * updateMenu, which caches page 1, appends rows, fills in distances, places markers and sets the
 * footer. currentPage, totalPageCount, cacheResponse, isCacheMenuJsonFileExists, mMultiTierList
 * and mMenuInfo are shared across these steps, and the "tab_type" extra ("Menu" or "Directory")
 * decides which header buttons exist.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.MenuCategory;
import com.belvinor.parse.MenuInfo;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.adapter.MenuAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.LocationUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lint's HandlerLeak check is silenced for this class, whose two inner Handler subclasses hold an
 * implicit reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class SubMenuActivity extends BaseListActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
	
	private final String LOGID = SubMenuActivity.class.getSimpleName();
	private View mFooterView;
	private ProgressBar mLoadingSpinner;
	private TextView mLoadingText;
	/**
	 * Rows handed to the adapter: first the leading rows seeded by setInitialAdapterToMenuList,
	 * then fetched items appended page by page; marker indices in mMarkerObjectMap point into this
	 * list.
	 */
	private List<MultiTierMenu> mMultiTierList;
	private boolean isLoading;
	private GoogleMap mMap;
	/**
	 * Marker to index in mMultiTierList, cleared and refilled on every addMarkersToMap call so
	 * that onInfoWindowClick can find the row behind a tapped info window.
	 */
	private HashMap<Marker, Integer> mMarkerObjectMap = new HashMap<Marker, Integer>();
	private ImageButton reloadAndCartButton, mMapButton, mBranchListButton;
	
	/**
	 * True when the cached JSON for this category was non-empty at the last read; "BReload" forces
	 * it false, and while it is true the error and timeout handlers show no toast.
	 */
	private boolean isCacheMenuJsonFileExists = false;
	/**
	 * Default used in the request URL and cache file name when no category is given, as in SEARCH
	 * mode.
	 */
	private String menuCategoryId = "0";
	private String menuCategoryTitle = "";
	private String searchQuery = "";
	/**
	 * Cached JSON from the last read, compared with the server's version reply in
	 * MenusVersionRequestHandler.
	 */
	private String cacheResponse;
	private TextView cartBadge;
	private MenuInfo mMenuInfo;
	private View mFooterMainLayout;
	
	/**
	 * Pages are 1-based; totalPageCount stays -1 until a reply arrives, so a check like
	 * currentPage < totalPageCount is false before then.
	 */
	public int currentPage = 1;
	public int totalPageCount = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRootActivity = false;
		disableSlidingMenuTouch();
		headerLeftSlideBtn.setVisibility(View.GONE);
		getTabBarView().setVisibility(View.GONE);
		
		// The footer is inflated without a parent, so it takes its layout params from the ListView
		// when it is added as a footer.
		mFooterView = getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "list_footer"), null, false);
		mLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
		mLoadingSpinner.setVisibility(View.GONE);
		mLoadingText = (TextView) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
		mLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mFooterMainLayout = (LinearLayout) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_layout"));
		
		// Add a footer to the adapter - This one gets a click
		getListView().addFooterView(mFooterView, null, true);
		
		// The MapView must receive the activity lifecycle; onResume, onPause, onLowMemory and
		// onDestroy below forward the matching calls.
		getMapView().onCreate(savedInstanceState);
		
		setUpMapIfNeeded();
		
		// Needs to call MapsInitializer before doing any CameraUpdateFactory calls
		try {
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		
		// Example: the footer shows "show more" on page 1 of 3, and a tap moves currentPage to 2
		// and sends "BReload". That clears isCacheMenuJsonFileExists, so the version reply always
		// goes on to fetch page=2.
		mFooterMainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ALCUtils.debugLog(LOGID, "Footer Click()");
				
				// Footer state is read back from its visible label, which setListFooterStatus sets
				// to show_more_text only in the LOAD_MORE_POSTS state.
				String footerText = mLoadingText.getText().toString();
				if (footerText.equalsIgnoreCase(getString(ALCUtils.getResourceId("string", "show_more_text"))) && !isLoading) {
					setListFooterStatus(ALCUtils.FooterStatus.LOADING_POSTS);
					// The page is advanced before the request; if it fails, restorePaging sets it
					// back to the page of the last reply.
					currentPage++;
					requestToGetMenusVersionForRestaurantID("BReload");
				}
			}
		});
		
		// Restored values take precedence over the intent; the category id and title and the
		// search query are saved.
		if (savedInstanceState != null) {
			menuCategoryId = savedInstanceState.getString("cat_id");
			menuCategoryTitle = savedInstanceState.getString("cat_title");
			searchQuery = savedInstanceState.getString("search_query");
		} else if (getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.NORMAL) {
			menuCategoryId = getIntent().getStringExtra("menu_cat_id");
			menuCategoryTitle = getIntent().getStringExtra("menu_cat_title");
		} else if (getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.SEARCH) {
			searchQuery = getIntent().getStringExtra("search_query");
		}
		
		// Changing the default text from listFragment
		setEmptyText("No Items Found");
		// setHeaderButtons runs before the adapter setup so that reloadAndCartButton and cartBadge
		// exist for the later updateCartButtonVisibility calls in Menu tabs.
		showLoadingView(true);
		setHeaderButtons();
		setInitialAdapterToMenuList();
		
		// NORMAL mode goes through the cache-aware version check; SEARCH mode fetches its first
		// page directly and never reads the cache.
		if (getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.NORMAL) {
			requestToGetMenusVersionForRestaurantID("Load");
		} else {
			requestToGetMenusForRestaurantID();
		}
	}
	
	/**
	 * Runs from onCreate and again on every onResume, assigning the buttons and listeners afresh
	 * each time. The "tab_type" extra must be present or the equalsIgnoreCase calls throw; tab
	 * types other than Menu and Directory get no right-hand buttons.
	 */
	private void setHeaderButtons() {
		ALCUtils.debugLog(LOGID, "setHeaderButtons()");
		
		headerLeftSlideBtn.setEnabled(true);
		
		if (!TextUtils.isEmpty(menuCategoryTitle)) {
			setHeaderTitle(menuCategoryTitle);
			showHeaderImage(false);
		} else {
			showHeaderImage(true);
		}
		
		if (getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")) {
			reloadAndCartButton = getHeaderRightBtn1(40, 31);
			reloadAndCartButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_square_reload"));
			// The tag chooses the click action; updateCartButtonVisibility switches it between
			// "reload" and "cart" depending on whether the menu uses a cart.
			reloadAndCartButton.setTag("reload");
			reloadAndCartButton.setVisibility(View.VISIBLE);
			reloadAndCartButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
	            public void onClick(View v) {
					String tag = (String) v.getTag();
					
					if (tag.equalsIgnoreCase("reload")) {
						onReloadClick();
					} else if (tag.equalsIgnoreCase("cart")) {
						// The launching intent is stored globally before the shopping bag opens.
						GlobalVariables.getInstance().setShoppingCartInitiatedIntent(getIntent());
						Intent shoppingBagIntent = new Intent(SubMenuActivity.this, ShoppingBagActivity.class);
						startActivity(shoppingBagIntent);
					}
				}
			});
			
			cartBadge = getHeaderCartBadge();
		} else if (getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory")) {
			mMapButton = getHeaderRightBtn2(40, 37);
			// Setting default left margin to 0
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMapButton.getLayoutParams();
			// Only the left margin of the map button is reset here.
			params.leftMargin = ALCUtils.valueToDp(0);
			mMapButton.setLayoutParams(params);
			mMapButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_map_switch"));
			mMapButton.setVisibility(View.VISIBLE);
			mMapButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
	            public void onClick(View v) {
					GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), menuCategoryTitle, "Map");
					updateMapListButtons(true);
					showMapFrame();
				}
			});
		
			mBranchListButton = getHeaderRightBtn3(40, 37);
			mBranchListButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_list_switch"));
			mBranchListButton.setVisibility(View.VISIBLE);
			mBranchListButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
	            public void onClick(View v) {
					GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), menuCategoryTitle, "List");
					updateMapListButtons(false);
					showListFrame();
					disableSlidingMenuTouch();
				}
			});
			
			// Directory tabs start in list mode, so only the map button is enabled.
			updateMapListButtons(false);
		}
	}
	
	/**
	 * Passing true means the map is showing: the map button is disabled and the list button
	 * enabled, so only one of the two toggles can be pressed.
	 */
	private void updateMapListButtons(boolean value) {
		mMapButton.setEnabled(!value);
		mBranchListButton.setEnabled(value);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		super.onItemClick(adapter, v, position, id);
		onPullToRefreshComplete();
		
		// Position 0 is the list's loading header; the search row (NORMAL mode only) and the empty
		// ad row follow it and are never opened here.
		if (position > (getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.NORMAL ? 2 : 1)) {
			// A SubMenu row opens its details through the globally selected item, and a
			// MenuCategory row opens a nested NORMAL-mode SubMenuActivity for that category.
			if (adapter.getItemAtPosition(position) instanceof SubMenu) {
				SubMenu subMenu = (SubMenu) adapter.getItemAtPosition(position);
				// The cart flag comes from the current reply; rows past the leading ones exist
				// only after updateMenu has set mMenuInfo.
				subMenu.setUsingCart(mMenuInfo.isUsingCart());
				GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
				startMenuDetailActivity();
			} else if (adapter.getItemAtPosition(position) instanceof MenuCategory) {
				MenuCategory menuCat = (MenuCategory) adapter.getItemAtPosition(position);
				startSubMenuActivity(menuCat.getCategoryId(), menuCat.getTitle(), SubMenuType.NORMAL, "");
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only these three strings survive recreation; the rows and paging are rebuilt from the
		// cache or the network.
		outState.putString("cat_id", menuCategoryId);
		outState.putString("cat_title", menuCategoryTitle);
		outState.putString("search_query", searchQuery);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Replaces mMultiTierList with just its leading rows: a search row and a blank SubMenu in
	 * NORMAL mode (size 2), or one blank SubMenu in SEARCH mode (size 1). These sizes match the
	 * count checks in updateMenu and the first index in addMarkersToMap. It runs on create and on
	 * every page-1 reply, which drops earlier pages.
	 */
	private void setInitialAdapterToMenuList() {
		ALCUtils.debugLog(LOGID, "setInitialAdapterToMenuList()");
		showEmptyTextView(false);
		
		// Only Menu tabs have the reload or cart button to update.
		if (getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")) {
			updateCartButtonVisibility();
		}
		
		mMultiTierList = new ArrayList<MultiTierMenu>();
		
		if (getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.NORMAL) {
			mMultiTierList.add(getSearchMenu());
			mMultiTierList.add(new SubMenu());
			getMenuAdapter().setAdapterType(MenuAdapter.MenuAdapterType.MULTITIER);
		} else {
			mMultiTierList.add(new SubMenu());
			getMenuAdapter().setAdapterType(MenuAdapter.MenuAdapterType.FAVORITE);
		}
		getMenuAdapter().setListData(mMultiTierList);
		getMenuAdapter().notifyDataSetChanged();
	}
	
	private SubMenu getSearchMenu() {
		SubMenu searchMenu = new SubMenu();
		// The search row's title holds the current query.
		searchMenu.setTitle(searchQuery);
		
		return searchMenu;
	}
	
	private MenuAdapter getMenuAdapter() {
		// The adapter is created lazily on first use and reused after that.
		if (this.getListAdapter() == null) {
			this.setListAdapter(new MenuAdapter(this));
		}
		return (MenuAdapter) this.getListAdapter();
	}
	
	//********************************************
	// Pulling events
	//********************************************

	/**
	 * Reload button click; ignored while a pull refresh is running.
	 */
	private void onReloadClick() {
		// Starts again at page 1; the page-1 reply then rebuilds the list from its leading rows.
		if (!getPullToRefreshListView().isRefreshing()) {
			showLoadingView(true);
			currentPage = 1;
			requestToGetMenusVersionForRestaurantID("BReload");
			GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), menuCategoryTitle, "Reload");
		}
	}

	/**
	 * On Pull Down event starts...
	 *
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) { //Refresh
		super.onRefresh(refreshView);
		// Same reset as the reload button, but without the loading view, because the pull gesture
		// shows its own progress.
		currentPage = 1;
		requestToGetMenusVersionForRestaurantID("BReload");
	}

	public enum SubMenuType {
		NORMAL, SEARCH;
	}
	
	public void performSearch(String query) {
		
		// With a connection and a non-empty query, a new SEARCH-mode instance opens; otherwise
		// only a toast appears.
		if (ALCUtils.checkConnection(this)) {
			if (query.length() > 0) {
				GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), String.format("Searched <%s>", query));
				startSubMenuActivity("", "", SubMenuType.SEARCH, query);
			} else {
				AlertUtils.showToast(this, "Please enter some value for search");
			}
			
		} else {
			AlertUtils.showToast(this, 2);
		}
	}
	
	/**
	 * requestType "Load" shows cached JSON at once when it exists, "BReload" drops the cache flag
	 * so the reply always leads to a fresh page fetch, and "Reload" resets the page to 1. All
	 * three then send the same version request (ver=T) and leave the decision to
	 * MenusVersionRequestHandler.
	 */
	private void requestToGetMenusVersionForRestaurantID(String requestType) {
		ALCUtils.debugLog(LOGID, "--- requestToGetMenusVersionForRestaurantID() ---");
		
		// The cache file name is built by formatting the Menu or Directory pattern with
		// menuCategoryId, so each category has its own cached reply.
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(String.format(getCacheFileType(), menuCategoryId));
		
		// A null read leaves isCacheMenuJsonFileExists as it was; only a non-null read updates it.
		if (cacheResponse != null) {
			
			if ( cacheResponse.length() > 0 ) {
				isCacheMenuJsonFileExists = true;
			} else {
				isCacheMenuJsonFileExists = false;
			}
		}
		
		if (requestType.equalsIgnoreCase("Load")) {
			
			if ( isCacheMenuJsonFileExists ) {
				
				// Cached content goes through updateMenu with isFromCache true, so it is not
				// written back to the cache.
				mMenuInfo = getJSONResponseParseHandler().parseMenuResponse(cacheResponse, true);
				updateMenu("", mMenuInfo, true);
			}
		} else if (requestType.equalsIgnoreCase("BReload")) {
			isCacheMenuJsonFileExists = false;
		} else if(requestType.equalsIgnoreCase("Reload")){
			currentPage = 1;
		}
		
		// The shared connection is reused, with its handler replaced on each call.
		getHttpConnection().setHandler(new MenusVersionRequestHandler());
		getHttpConnection().get(String.format("%sv2/menus.php?rid=%s&cid=%s&type=%s&api_ver=4&ver=T", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), menuCategoryId, getAPIType()));
	}
	
	/**
	 * Builds the URL for currentPage. SEARCH mode uses the search endpoint with the URL-encoded
	 * query and no category; each call gets its own HttpConnection and MenusRequestHandler.
	 */
	private void requestToGetMenusForRestaurantID() {
		ALCUtils.debugLog(LOGID, "--- requestToGetMenusForRestaurantID()---");
		String apiStr = String.format("%sv2/menus.php?rid=%s&cid=%s&page=%s&type=%s&api_ver=4", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), menuCategoryId, currentPage, getAPIType());
		
		if (getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.SEARCH) {
			apiStr = String.format("%sv2/menu_search.php?rid=%s&page=%s&type=%s&search=%s&api_ver=4", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), currentPage, getAPIType(), ALCUtils.toURLEncoder(searchQuery));
		}
		
		HttpConnection httpConnection = new HttpConnection(SubMenuActivity.this);
		httpConnection.setHandler(new MenusRequestHandler());
		httpConnection.get(apiStr);
	}
	
	/**
	 * Every parsed reply, from the cache or the server, passes through here. A page-1 server reply
	 * in NORMAL mode is cached as raw text, a page-1 reply of either kind reseeds the list, and
	 * then rows are appended, distances set, markers redrawn and the footer updated from the
	 * reply's paging.
	 */
	private void updateMenu(String serverResponse, MenuInfo menuInfo, boolean isFromCache) {
		ALCUtils.debugLog(LOGID, "---updateMenu()---");
		mMenuInfo = menuInfo;
		showLoadingView(false);
		
		if (getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.NORMAL) {
			if (!isFromCache) {
				
				try {
					
					// Only page 1 is cached, so a cached load always starts at the first page.
					if (mMenuInfo.getCurrentPage() == 1) {
						FileLoader.cacheJSONResponseAsFile(serverResponse, String.format(getCacheFileType(), menuCategoryId));
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Example: a page-1 reply replaces the rows; a page-2 reply skips this block and appends
		// after the existing rows.
		if (mMenuInfo.getCurrentPage() == 1) {
			setInitialAdapterToMenuList();
			getMenuAdapter().notifyDataSetChanged();
		}
		
		if (mMenuInfo.getMultiTierMenuList().size() > 0) {
			showEmptyTextView(false);
			
			Location currentLocation = getLocation();
			
			for (MultiTierMenu multiTierMenu : mMenuInfo.getMultiTierMenuList()) {
				
				if (multiTierMenu instanceof SubMenu) {
					double lat = ((SubMenu)multiTierMenu).getLatitude();
					double lng = ((SubMenu)multiTierMenu).getLongitude();
					
					// NaN or a latitude of exactly 0.0 counts as having no location, so no
					// distance is set for that row.
					if (!Double.isNaN(lat) && !Double.isNaN(lng) && Double.compare(lat, 0.0) != 0) {
						// The distance is computed in meters, then formatted in Km for display.
						double dist = LocationUtils.getDistanceInMeters(lat, lng, currentLocation);
						((SubMenu)multiTierMenu).setDistanceWithUnit(LocationUtils.getDistance(dist, "Km"));
					}
				}
				
				mMultiTierList.add(multiTierMenu);
			}
			
			getMenuAdapter().notifyDataSetChanged();
			// Markers are rebuilt over the whole list, not just the new page, so their stored
			// indices stay aligned with mMultiTierList.
			addMarkersToMap(mMultiTierList);
			
			isLoading = false;
			
			// Paging comes from the reply: page 2 of 3 sets the footer to "show more", and page 3
			// of 3 hides it.
			currentPage = mMenuInfo.getCurrentPage();
			totalPageCount = mMenuInfo.getTotalPageCount();
			
			if (currentPage < totalPageCount) {
				setListFooterStatus(ALCUtils.FooterStatus.LOAD_MORE_POSTS);
			} else {
				setListFooterStatus(ALCUtils.FooterStatus.NO_MORE_POSTS);
			}
			
		} else if (getMenuAdapter().getCount() == 2 && getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.NORMAL) {
			showEmptyTextView(true);
			setListFooterStatus(ALCUtils.FooterStatus.NO_MORE_POSTS);
		} else if (getMenuAdapter().getCount() == 1 && getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.SEARCH) {
			showEmptyTextView(true);
			setListFooterStatus(ALCUtils.FooterStatus.NO_MORE_POSTS);
		}
		
		ALCUtils.debugLog(LOGID, "TotalPageCount : " + totalPageCount + "\nCurrentPage : " + currentPage);
	}
	
	private void startMenuDetailActivity() {
		// Callers set the selected SubMenu on GlobalVariables first; the intent carries only the
		// tab name and type.
		Intent menuDetailIntent = new Intent(this, MenuDetailActivity.class);
		menuDetailIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		menuDetailIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
		menuDetailIntent.putExtra("is_favorite", false);
		startActivity(menuDetailIntent);
	}
	
	/**
	 * The new instance's onCreate reads these extras: NORMAL mode carries the category id and
	 * title, SEARCH mode carries the query.
	 */
	private void startSubMenuActivity(String catId, String catTitle, SubMenuType type, String searchQuery) {
		Intent subMenuIntent = new Intent(this, SubMenuActivity.class);
		subMenuIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		subMenuIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
		subMenuIntent.putExtra("menu_cat_id", catId);
		subMenuIntent.putExtra("menu_cat_title", catTitle);
		
		if (type == SubMenuType.NORMAL) {
			subMenuIntent.putExtra("menu_cat_id", catId);
			subMenuIntent.putExtra("menu_cat_title", catTitle);
			subMenuIntent.putExtra("sub_menu_type", SubMenuType.NORMAL);
		} else {
			subMenuIntent.putExtra("search_query", searchQuery);
			subMenuIntent.putExtra("sub_menu_type", SubMenuType.SEARCH);
		}
		
		startActivity(subMenuIntent);
	}
	
	private void setUpMap() {
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		// This activity receives both marker and info-window clicks, and the my-location layer is
		// turned on.
		mMap.setMyLocationEnabled(true);
	}
	
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// If no map is obtained, mMap stays null and onClearMap returns early through
			// checkReady.
			mMap = getMapView().getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}
	
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		// The index was recorded when the marker was added, past the leading rows.
		int position = mMarkerObjectMap.get(marker);
		
		// The size check protects against the list having been reseeded to its leading rows since
		// the markers were placed.
		if (mMultiTierList.size() > position && mMultiTierList.get(position) instanceof SubMenu) {
			SubMenu subMenu = (SubMenu) mMultiTierList.get(position);
			subMenu.setUsingCart(mMenuInfo.isUsingCart());
			GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
			startMenuDetailActivity();
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default marker behaviour, so the info window still
		// opens.
		return false;
	}
	
	/**
	 * Clears the map, adds a marker for each located sub menu and fits the camera to them.
	 * @param multiTierMenuList
	 */
	private void addMarkersToMap(List<MultiTierMenu> multiTierMenuList) {
		
		ALCUtils.debugLog(LOGID, "addMarkersToMap()");
		
		// The map and the index map are cleared on every call because the method receives the full
		// list each time.
		onClearMap();
		mMarkerObjectMap.clear();
		try {
			
			final LatLngBounds.Builder builder = new LatLngBounds.Builder();
			int size = multiTierMenuList.size();
			// A latitude equal to this 0.0 sentinel is treated as having no location, the same
			// rule updateMenu uses.
			double d = 0.0;
			boolean shouldAnimateCamera = false;
			// Real rows start after the leading rows: 2 in NORMAL mode, 1 in SEARCH mode. The
			// stored index i therefore matches positions in mMultiTierList.
			int first = getIntent().getSerializableExtra("sub_menu_type") == SubMenuType.NORMAL ? 2 : 1;
			
			if (size > first) {
				for (int i = first; i < size; i++) {
					MultiTierMenu multiTierMenu = multiTierMenuList.get(i);
					if (multiTierMenu instanceof SubMenu) {
						SubMenu subMenu = (SubMenu) multiTierMenu;
						
						if (!Double.isNaN(subMenu.getLatitude()) && !Double.isNaN(subMenu.getLongitude()) && Double.compare(d, subMenu.getLatitude()) != 0) {
							shouldAnimateCamera = true;
							LatLng latLng = new LatLng(subMenu.getLatitude(), subMenu.getLongitude());
							Marker marker = getMapView().getMap().addMarker(new MarkerOptions()
									.position(latLng)
									.title(subMenu.getTitle())
									.snippet(subMenu.getAddress())
									.icon(BitmapDescriptorFactory.fromResource(ALCUtils.getResourceId("drawable", "marker"))));
							// i is the row's index in the list passed in, which is always
							// mMultiTierList.
							mMarkerObjectMap.put(marker, i);
							
							builder.include(latLng);
						}
					}
				}
				
				// The fit runs only when at least one point was added, because
				// LatLngBounds.Builder.build throws with no points. The listener animates to the
				// bounds with 50 px padding on the next camera change, then removes itself so the
				// fit happens once per call.
				if (shouldAnimateCamera) {
					
					mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
						
						@Override
						public void onCameraChange(CameraPosition cameraPosition) {
							// Move camera.
							mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
							mMap.setOnCameraChangeListener(null);
						}
					});
					
				}
			}
			
			
		} catch (Exception e) {
			// Any map failure is logged and ignored, leaving the list usable.
			e.printStackTrace();
		}
	}
	
	private boolean checkReady() {
		// The map is null when setUpMapIfNeeded could not obtain it.
		return mMap != null;
	}
	
	public void onClearMap() {
        if (!checkReady()) {
            return;
        }
        mMap.clear();
    }
	
	/**
	 * Handles the version reply. On error or timeout it stops the progress indicators, restores
	 * paging and shows a toast only when no cached content is on screen. On success it fetches a
	 * fresh page when there is no cache, or when the server and cached versions differ; otherwise
	 * the cached content already shown stays.
	 */
	private class MenusVersionRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1: { // Error state
				showLoadingView(false);
				onPullToRefreshComplete();
				restorePaging();
				
				if ( !isCacheMenuJsonFileExists ) {
					AlertUtils.showToast(SubMenuActivity.this, 3);
				}
				
				break;
			}

			case 2: { // Complete
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Menus Version:---\n" + serverResponse + "\n---Response End---");
				
				if (isCacheMenuJsonFileExists) {
					ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
					
					if (!getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, cacheResponse)) {
						ALCUtils.debugLog(LOGID, "---Both version's are not same---");
						// Cached JSON is removed by the name string "menu" before the new page is
						// fetched.
						FileLoader.deleteCacheJSONHasFileNameStr("menu");
						requestToGetMenusForRestaurantID();
						
					} else {
						ALCUtils.debugLog(LOGID, "---Both version's are same---");
						showLoadingView(false);
					}
					
				} else {
					ALCUtils.debugLog(LOGID, "---File not exits in cache---");
					requestToGetMenusForRestaurantID();
				}
				
				break;
			}

			case 3: { // Timeout
				showLoadingView(false);
				onPullToRefreshComplete();
				restorePaging();
				if ( !isCacheMenuJsonFileExists ) {
					AlertUtils.showToast(SubMenuActivity.this, 2);
				}
				break;
			}

			default:
				break;
			}
		}
	}
	
	/**
	 * Handles a page reply. A successful reply is parsed and passed to updateMenu; if parsing
	 * returns null, only the loading view is hidden. Errors and timeouts follow the same rules as
	 * the version handler.
	 */
	private class MenusRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1: { // Error state
				onPullToRefreshComplete();
				showLoadingView(false);
				restorePaging();
				if ( !isCacheMenuJsonFileExists ) {
					AlertUtils.showToast(SubMenuActivity.this, 3);
				}
				
				break;
			}

			case 2: { // Complete
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Menus:---\n" + serverResponse + "\n---End---");
				MenuInfo menuInfo = getJSONResponseParseHandler().parseMenuResponse(serverResponse, true);
				
				if (menuInfo != null) {
					updateMenu(serverResponse, menuInfo, false);
					
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
					showLoadingView(false);
				}
				
				// The pull refresh ends whether or not parsing succeeded.
				onPullToRefreshComplete();
				break;
			}

			case 3: { // Timeout
				onPullToRefreshComplete();
				showLoadingView(false);
				restorePaging();
				if ( !isCacheMenuJsonFileExists ) {
					AlertUtils.showToast(SubMenuActivity.this, 2);
				}
				break;
			}

			default:
				break;
			}
		}
	}
	
	/**
	 * After a failed request the list still holds the pages up to the last reply, so paging goes
	 * back to that reply's page and a footer left loading offers "show more" again.
	 */
	private void restorePaging() {
		// Example: the footer moved currentPage to 2, the request failed, and the last reply was
		// page 1 of 3, so currentPage goes back to 1 and "show more" returns. Before any reply,
		// currentPage stays as it is.
		if (mMenuInfo != null) {
			currentPage = mMenuInfo.getCurrentPage();
			if (currentPage < totalPageCount) {
				setListFooterStatus(ALCUtils.FooterStatus.LOAD_MORE_POSTS);
			}
		}
	}
	
	/**
	 * LOAD_MORE_POSTS shows the show_more_text label that the footer click checks for;
	 * NO_MORE_POSTS hides the text and spinner but leaves the footer view itself visible;
	 * LOADING_POSTS shows the spinner.
	 */
	private void setListFooterStatus(ALCUtils.FooterStatus loadType) {
		ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : " + loadType);
		ALCUtils.debugLog(LOGID, "" + mFooterView);
		mLoadingText.setVisibility(View.VISIBLE);
		
		switch (loadType) {
		case LOAD_MORE_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(ALCUtils.getResourceId("string", "show_more_text"));
			mLoadingSpinner.setVisibility(View.GONE);
			break;
			
		case NO_MORE_POSTS:
			mLoadingText.setVisibility(View.GONE);
			mLoadingSpinner.setVisibility(View.GONE);
			break;
			
		case LOADING_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(ALCUtils.getResourceId("string", "loading_text"));
			mLoadingSpinner.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Use this method while loading cache JSON from local and from Server
	 */
	private void updateCartButtonVisibility() {
		ALCUtils.debugLog(LOGID, "updateCartButtonVisibility()");
		
		// Before any reply, the button keeps its current icon and tag.
		if (mMenuInfo != null) {
			if (mMenuInfo.isUsingCart()) {
				reloadAndCartButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_cart"));
				reloadAndCartButton.setTag("cart");
			} else {
				reloadAndCartButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_square_reload"));
				reloadAndCartButton.setTag("reload");
			}
		}
		
		updateCartBadge();
	}
	
	private String getAPIType() {
		// Any tab type other than Directory asks the API for "menu".
		return getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") ? "directory" : "menu";
	}
	
	private String getCacheFileType() {
		return getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") ? FileCache.SUB_DIRECTORY_JSON() : FileCache.SUB_MENU_JSON();
	}
	
	private void updateCartBadge() {
		SharedPreferences sharedPreference = ALCUtils.getSharedPreference();
		
		if (mMenuInfo != null) {
			// The count stays -1 unless the preference holds CART_COUNT and the menu uses a cart.
			// Example: CART_COUNT 3 shows "3", while 0 or -1 hides the badge.
			int cartCount = -1;
			
			if (sharedPreference.contains("CART_COUNT") && mMenuInfo.isUsingCart()) {
				cartCount = sharedPreference.getInt("CART_COUNT", -1);
			}
			ALCUtils.debugLog(LOGID, "cartCount - " + cartCount);
			showCartBadge(cartCount);
		}
	}
	
	private void showCartBadge(int value) {
		if (value > 0) {
			cartBadge.setText(String.valueOf(value));
			cartBadge.setVisibility(View.VISIBLE);
		} else {
			cartBadge.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes the badge after the product options screen returns OK, since the stored cart
		// count may have changed.
		if (requestCode == ProductOptionsActivity.PRODUCT_OPTION_REQUEST_CODE && resultCode == RESULT_OK) {
			updateCartBadge();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// Header buttons and their listeners are set up again on each resume.
		setHeaderButtons();
		getMapView().onResume();
		
		if (getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")) {
			updateCartButtonVisibility();
			
			if (getMenuAdapter().getCount() > 1) {
				updateCartBadge();
			}
		}
		
		// Each resume is tracked as a detail page view for the tab and category.
		GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), menuCategoryTitle);
	}
	
	@Override
	public void onBackPressed() {
		// Back simply closes this instance, returning to whatever screen launched it.
		finish();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		getMapView().onLowMemory();
	}
	
	@Override
	public void onPause() {
		// The map is paused before the activity's own pause, mirroring the order used in onResume.
		getMapView().onPause();
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The map view is forwarded onDestroy only when it exists.
		if ( getMapView() != null ) {
			getMapView().onDestroy();
		}
	}
}
