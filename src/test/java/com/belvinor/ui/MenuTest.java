/*
 * Exercises the Menu, Directory and Favorite tabs and the screens they open, under Robolectric
 * against BackendTest's backend. A test opens a tab with openTab and waits with waitForRows until
 * the adapter holds an exact count. Tapping a row yields the started intent, and start() builds
 * the next activity from it, so screens chain through the same intents the app passes. Row numbers
 * are adapter indices: 0 is the search row, and on top-level lists 1 is an ad row. Item detail is
 * checked through the HTML written to MENU_TEMP_HTML, and cache files and preferences seed the
 * starting state.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.parse.MenuCategory;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.adapter.MenuAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.LocationUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuTest extends BackendTest {

	private static View view(Activity screen, String id) {
		return screen.findViewById(ALCUtils.getResourceId("id", id));
	}

	private static MenuAdapter adapter(SubMenuActivity screen) {
		return (MenuAdapter) screen.getListAdapter();
	}

	/** The titles of the list's rows ("" for the search and ad rows). */
	private static List<String> titles(SubMenuActivity screen) {
		// Rows that are not SubMenu are cast to MenuCategory, so a row of any third type would
		// fail this cast.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter(screen).getCount(); i++) {
			Object row = adapter(screen).getItem(i);
			titles.add(row instanceof SubMenu ? ((SubMenu) row).getTitle() : ((MenuCategory) row).getTitle());
		}
		return titles;
	}

	private static <T extends SubMenuActivity> T waitForRows(T screen, int rows) {
		// An exact count lets tests wait both for a page to be appended (6 to 7) and for a refresh
		// to shrink the list back (7 to 6).
		waitUntil(() -> adapter(screen).getCount() == rows);
		return screen;
	}

	/** Taps the list's row that shows this index of the list data, and returns the intent of the screen it opens. */
	private static Intent tap(SubMenuActivity screen, int row) {
		ListView list = screen.getListView();
		// Click positions include the list's header views, so the data index is shifted by
		// getHeaderViewsCount. The result is null when the tap started nothing.
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(null, position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Checking the target class first makes a tap that opened the wrong screen fail here
		// rather than later as a cast error.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types the query into the list's search row and presses the keyboard's search key. */
	private static Intent search(SubMenuActivity screen, String query) {
		// The search row's view is built through the adapter at position 0, so the query goes
		// through the editor-action listener the row carries. The result is the intent of the
		// results screen, or null when the query is refused.
		View row = adapter(screen).getView(0, null, screen.getListView());
		EditText field = (EditText) row.findViewById(ALCUtils.getResourceId("id", "article_search"));
		field.setText(query);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String detailPage(MenuDetailActivity detail) {
		// The detail screen writes this file asynchronously; reading it once it exists gives the
		// page text.
		waitUntil(() -> FileLoader.isFileAvailable(ALCSettings.MENU_TEMP_HTML));
		return FileLoader.getCacheJSONResponseFileAsString(ALCSettings.MENU_TEMP_HTML);
	}

	@Test
	public void menuTabListsItsTopLevelAndOpensCategoriesAndItems() {
		// Six rows: search, ad and four categories or items. Row 2 opens a NORMAL SubMenuActivity
		// with the category's id and title in the intent. Row 5 opens the detail and leaves the
		// chosen SubMenu in GlobalVariables instead of the intent.
		MenuActivity menu = waitForRows(openTab("Menu"), 6);
		assertEquals(Arrays.asList("", "", "Starters", "Mains", "Desserts", "Chef's Special"), titles(menu));
		assertEquals("the menu uses the cart", "cart", view(menu, "btn_right1").getTag());

		Intent category = tap(menu, 2);
		assertEquals(SubMenuActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("10", category.getStringExtra("menu_cat_id"));
		assertEquals("Starters", category.getStringExtra("menu_cat_title"));
		assertEquals(SubMenuActivity.SubMenuType.NORMAL, category.getSerializableExtra("sub_menu_type"));

		Intent item = tap(menu, 5);
		assertEquals(MenuDetailActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("Menu", item.getStringExtra("tab_type"));
		assertEquals("101", GlobalVariables.getInstance().getSelectedSubMenu().getMenuID());
		assertTrue(GlobalVariables.getInstance().getSelectedSubMenu().isUsingCart());

		// Buy now on a row: the options screen's result shows the cart's count on the badge; the cart opens the bag.
		adapter(menu).getView(5, null, menu.getListView()).findViewById(ALCUtils.getResourceId("id", "btn_buy_now")).performClick();
		ShadowActivity.IntentForResult options = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(ProductOptionsActivity.class.getName(), options.intent.getComponent().getClassName());
		// The badge reads CART_COUNT when the options screen returns RESULT_OK, so the preference
		// is written before the result is delivered; 2 shows as "2" and makes the badge visible.
		ALCUtils.getSharedPreference().edit().putInt("CART_COUNT", 2).commit();
		shadowOf(menu).receiveResult(options.intent, Activity.RESULT_OK, null);
		assertEquals("2", menu.getHeaderCartBadge().getText().toString());
		assertEquals(View.VISIBLE, menu.getHeaderCartBadge().getVisibility());
		view(menu, "btn_right1").performClick();
		assertEquals(ShoppingBagActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void categoryShowsItsNextPageFromTheFooter() {
		// Opens Starters from menu row 2; its first page is the search and ad rows plus four
		// items.
		SubMenuActivity starters = waitForRows(start(SubMenuActivity.class, tap(waitForRows(openTab("Menu"), 6), 2)), 6);
		assertEquals(Arrays.asList("", "", "Spring Rolls", "Garlic Bread", "Soup of the Day", "Calamari"), titles(starters));
		TextView footer = (TextView) view(starters, "footer_text");
		assertEquals("Show more", footer.getText().toString());

		// The footer appends the next page (6 to 7 rows). On the last page it is hidden.
		view(starters, "footer_layout").performClick();
		waitForRows(starters, 7);
		assertEquals("Chicken Wings", titles(starters).get(6));
		assertEquals("the last page has no more", View.GONE, footer.getVisibility());

		// A pull to refresh starts again from the first page.
		starters.onRefresh(starters.getPullToRefreshListView());
		// A refresh replaces the list with page one again (back to 6 rows), and the footer shows
		// "Show more" again.
		waitForRows(starters, 6);
		assertEquals("Show more", footer.getText().toString());
	}

	@Test
	public void searchRowListsTheMatchingItemsPageByPage() {
		// The query is trimmed but its case is kept. Results have a search row and no ad row, so 5
		// rows are that row plus four matches, and the footer appends four more (9 rows).
		Intent searching = search(waitForRows(openTab("Menu"), 6), " WITH ");
		assertEquals(SubMenuActivity.SubMenuType.SEARCH, searching.getSerializableExtra("sub_menu_type"));
		assertEquals("WITH", searching.getStringExtra("search_query"));
		SubMenuActivity results = waitForRows(start(SubMenuActivity.class, searching), 5);
		assertEquals(Arrays.asList("", "Chef's Special", "Spring Rolls", "Garlic Bread", "Soup of the Day"), titles(results));
		view(results, "footer_layout").performClick();
		waitForRows(results, 9);
		assertEquals("Fish and Chips", titles(results).get(8));
	}

	@Test
	public void failedNextPageIsOfferedAgainByTheFooter() {
		SubMenuActivity starters = waitForRows(start(SubMenuActivity.class, tap(waitForRows(openTab("Menu"), 6), 2)), 6);
		// Breaks the address so the next page fails. The footer must still offer "Show more", and
		// the retry must still fetch page two, shown by Chicken Wings becoming row 6.
		ALCSettings.API_URL = "http://127.0.0.1:1/";
		ShadowToast.reset();
		view(starters, "footer_layout").performClick();
		// A toast marks the failed request as finished.
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Show more", ((TextView) view(starters, "footer_text")).getText().toString());

		ALCSettings.API_URL = backend.url();
		view(starters, "footer_layout").performClick();
		waitForRows(starters, 7);
		assertEquals("Chicken Wings", titles(starters).get(6));
	}

	@Test
	public void recreatedSearchResultsAndDetailShowWhatTheyShowedBefore() {
		MenuActivity menu = waitForRows(openTab("Menu"), 6);
		// After recreate, as on a configuration change, the results must show the same matches
		// again, and the detail must not leave its loader over the page that was already written.
		ActivityController<SubMenuActivity> results = Robolectric.buildActivity(SubMenuActivity.class, search(menu, "bread")).setup();
		waitForRows(results.get(), 4);
		SubMenuActivity recreated = results.recreate().get();
		// Waits for more than the lone search row before comparing titles.
		waitUntil(() -> adapter(recreated).getCount() > 1);
		assertEquals(Arrays.asList("", "Chef's Special", "Garlic Bread", "Soup of the Day"), titles(recreated));

		ActivityController<MenuDetailActivity> detail = Robolectric.buildActivity(MenuDetailActivity.class, tap(menu, 5)).setup();
		detailPage(detail.get());
		assertEquals("the page is not covered by the loader", View.GONE, view(detail.recreate().get(), "loading_view").getVisibility());
	}

	@Test
	public void searchAndAdRowsOpenNothing() {
		MenuActivity menu = waitForRows(openTab("Menu"), 6);
		// The search and ad rows start nothing. In results, row 0 is the search row and row 1 is
		// already an item.
		assertNull(tap(menu, 0));
		assertNull(tap(menu, 1));
		SubMenuActivity results = waitForRows(start(SubMenuActivity.class, search(menu, "with")), 5);
		assertNull(tap(results, 0));
		assertEquals(MenuDetailActivity.class.getName(), tap(results, 1).getComponent().getClassName());
	}

	@Test
	public void emptySearchOnlyWarnsAndNoMatchShowsTheEmptyText() {
		MenuActivity menu = waitForRows(openTab("Menu"), 6);
		// A blank query only warns. An unmatched query opens results that hold just the search row
		// and shows the empty view's text.
		assertNull(search(menu, "  "));
		assertEquals("Please enter some value for search", ShadowToast.getTextOfLatestToast());

		SubMenuActivity results = start(SubMenuActivity.class, search(menu, "pizza"));
		waitUntil(() -> view(results, "empty_id").getVisibility() == View.VISIBLE);
		assertEquals(1, adapter(results).getCount());
		assertEquals("No Items Found", ((TextView) view(results, "empty_id")).getText().toString());
	}

	@Test
	public void itemDetailShowsPricesDescriptionAndImage() {
		MenuDetailActivity detail = start(MenuDetailActivity.class, tap(waitForRows(openTab("Menu"), 6), 5));
		String page = detailPage(detail);
		// Apostrophes are escaped as &#39;, the special price reads "NOW $11.50" with the regular
		// $14.00 struck through, and the description keeps a <br> between its two parts.
		assertTrue(page, page.contains("Chef&#39;s Special"));
		assertTrue(page, page.contains("NOW $11.50"));
		assertTrue(page, page.contains("line-through; font-size:14px;'>$14.00"));
		assertTrue(page, page.contains("Ask your server for today&#39;s dish.<br>Served with bread."));
		// The original picture is downloaded once and kept for the next visit.
		waitUntil(() -> ImageLoader.getInstance().isFileExists("menu101_preview_3.png"));
	}

	@Test
	public void itemSharedByEmailCarriesItsWholeLinkAndNoZeroSpecialPrice() {
		SubMenuActivity starters = waitForRows(start(SubMenuActivity.class, tap(waitForRows(openTab("Menu"), 6), 2)), 6);
		MenuDetailActivity rolls = start(MenuDetailActivity.class, tap(starters, 2));
		detailPage(rolls);
		// The third header button opens a share dialog. Item 0 starts a chooser whose wrapped
		// EXTRA_INTENT is the email checked below.
		rolls.getHeaderRightBtn3(37, 37).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent email = shadowOf(rolls).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The link must carry both of its query parameters and end the line. An item without a
		// special price shows only its regular price, without "NOW".
		assertTrue(text, text.contains("http://share.belvinor.example/menu.php?mid=111&rid=1001\n"));
		assertTrue(text, text.contains("$6.50") && !text.contains("NOW"));
	}

	@Test
	public void favouriteIsListedInTheFavouriteTabUntilRemoved() {
		MenuDetailActivity detail = start(MenuDetailActivity.class, tap(waitForRows(openTab("Menu"), 6), 5));
		detailPage(detail);
		// The favourite button toggles the item in the store read by isMenuInFavorites.
		view(detail, "btn_footer_favorite").performClick();
		assertTrue(FileLoader.isMenuInFavorites("101"));

		FavoriteActivity favorites = openTab("Favorite");
		// One favourite gives two adapter rows, with the item at index 1, which is the row tapped
		// below.
		assertEquals(2, favorites.getListAdapter().getCount());
		assertEquals(View.VISIBLE, view(favorites, "btn_right1").getVisibility());
		ListView list = favorites.getListView();
		list.performItemClick(null, 1 + list.getHeaderViewsCount(), 1);
		Intent opened = shadowOf(favorites).getNextStartedActivity();
		assertTrue(opened.getBooleanExtra("is_favorite", false));
		assertEquals("Menu", GlobalVariables.getInstance().getSelectedSubMenu().getSubMenuType());

		MenuDetailActivity fromFavorites = start(MenuDetailActivity.class, opened);
		view(fromFavorites, "btn_footer_favorite").performClick();
		assertFalse(FileLoader.isMenuInFavorites("101"));
		// Removing the favourite from a detail opened with is_favorite finishes that screen, and
		// the tab then has no rows at all.
		assertTrue("removing it from the Favourite tab closes it", fromFavorites.isFinishing());
		assertEquals(0, ((FavoriteActivity) openTab("Favorite")).getListAdapter().getCount());
	}

	@Test
	public void directoryTabShowsDistancesAndSwitchesToTheMap() {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-36.8400);
		here.setLongitude(174.7633);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Gives the device a last known GPS fix so directory rows can show distances.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		MenuActivity directory = waitForRows(openTab("Directory"), 6);
		assertEquals(Arrays.asList("", "", "Shops", "City Museum", "Harbour Ferry", "Taxi Service"), titles(directory));
		// Row 3 (City Museum, at -36.8485 on the same longitude) is 0.0085 degrees of latitude
		// away, about 0.945 km, which shows as "0.9 Km". Row 5 has no location, so its distance is
		// empty.
		assertEquals("0.9 Km", ((SubMenu) adapter(directory).getItem(3)).getDistanceWithUnit());
		assertEquals("no location, no distance", "", ((SubMenu) adapter(directory).getItem(5)).getDistanceWithUnit());

		// btn_right2 shows the map frame, whose text lists only entries with a location, so Taxi
		// Service is absent. btn_right3 switches back to the list.
		view(directory, "btn_right2").performClick();
		assertEquals(View.VISIBLE, directory.mMapFrame.getVisibility());
		String map = ((TextView) view(directory, "mapview")).getText().toString();
		assertTrue(map, map.contains("City Museum") && map.contains("Harbour Ferry") && !map.contains("Taxi Service"));
		view(directory, "btn_right3").performClick();
		assertEquals(View.VISIBLE, directory.mListFrame.getVisibility());

		// An entry with a place and a phone has the map and call buttons.
		MenuDetailActivity museum = start(MenuDetailActivity.class, tap(directory, 3));
		// The location and phone frames appear once the entry's detail has loaded, and only for an
		// entry that has a place and a phone.
		waitUntil(() -> view(museum, "footer_location_frame").getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, view(museum, "footer_phone_frame").getVisibility());
		view(museum, "btn_footer_location").performClick();
		Intent mapIntent = shadowOf(museum).getNextStartedActivity();
		assertEquals(BasicMapActivity.class.getName(), mapIntent.getComponent().getClassName());
		assertEquals("Directory", mapIntent.getStringExtra("type"));
		BasicMapActivity museumMap = start(BasicMapActivity.class, mapIntent);
		// The map text carries the title, address and coordinates. The direction button's URI ends
		// with those coordinates as the destination.
		assertTrue(((TextView) view(museumMap, "map")).getText().toString().contains("* City Museum - 12 Queen Street lat/lng: (-36.8485,174.7633)"));
		view(museumMap, "btn_direction").performClick();
		assertTrue(shadowOf(museumMap).getNextStartedActivity().getDataString().endsWith("&daddr=-36.8485,174.7633"));
		view(museum, "btn_footer_phone").performClick();
		assertEquals("+64 9 300 1000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The list row has them too.
		View row = adapter(directory).getView(4, null, directory.getListView());
		row.findViewById(ALCUtils.getResourceId("id", "btn_map_it")).performClick();
		assertEquals("Harbour Ferry", shadowOf(directory).getNextStartedActivity().getStringExtra("title"));
		// Harbour Ferry has no phone, so its call button is gone. Row 5 has a phone, and its
		// button shows the number in a dialog.
		assertEquals(View.GONE, row.findViewById(ALCUtils.getResourceId("id", "btn_call_now")).getVisibility());
		adapter(directory).getView(5, null, directory.getListView()).findViewById(ALCUtils.getResourceId("id", "btn_call_now")).performClick();
		assertEquals("+64 9 300 3000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A search's first result is on its map too.
		SubMenuActivity found = waitForRows(start(SubMenuActivity.class, search(directory, "museum")), 2);
		assertTrue(((TextView) view(found, "mapview")).getText().toString().contains("City Museum"));
	}

	@Test
	public void cachedPageShowsAtOnceAndIsFetchedAgainOnlyForANewVersion() {
		// Seeds the top-level page cache (parent "0") at version "7" with one item. It shows at
		// once as search, ad and one item (3 rows); then only the version is requested.
		String cacheName = String.format(FileCache.SUB_MENU_JSON(), "0");
		String cached = "{\"version\":\"7\",\"current_page\":1,\"total_pages\":1,\"items\":[{\"menu_id\":\"9\",\"title\":\"Cached\"}]}";
		FileLoader.cacheJSONResponseAsFile(cached, cacheName);
		int pages = backend.requests("v2/menus.php");
		MenuActivity menu = waitForRows(openTab("Menu"), 3);
		waitUntil(() -> backend.requests("v2/menus.php") == pages + 1);
		// Half a second for any second request to arrive before the count is checked.
		long settled = System.currentTimeMillis() + 500;
		waitUntil(() -> System.currentTimeMillis() > settled);
		assertEquals("same version: only the version is asked for", pages + 1, backend.requests("v2/menus.php"));
		assertEquals("Cached", titles(menu).get(2));

		// An older cached version "6" makes the screen fetch the full page, show its six rows and
		// overwrite the cache file.
		FileLoader.cacheJSONResponseAsFile(cached.replace("\"7\"", "\"6\""), cacheName);
		MenuActivity updated = openTab("Menu");
		waitForRows(updated, 6);
		assertEquals("Chef's Special", titles(updated).get(5));
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(cacheName).contains("Chef's Special"));
	}

	@Test
	public void pricesAndDistancesAreFormatted() {
		// Halves round up, also where the double lies below (2.675); kilometres and "no location" are in the directory test.
		assertEquals("13", ALCUtils.decimalFormattedString(0, 12.5));
		assertEquals("2.68", ALCUtils.decimalFormattedString(2, 2.675));
		// 1609.344 metres is one mile, shown with one decimal and the unit name.
		assertEquals("1.0 Miles", LocationUtils.getDistance(1609.344, "Miles"));
	}
}
