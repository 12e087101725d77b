/*
 * Tests theme loading and tab navigation: logging in, applying the theme's colours, fonts and
 * tabs, opening tabs from the slide menu, the tab bar and the More grid, and mapping tab types to
 * screens and images. loadTheme from BackendTest loads a restaurant's theme into GlobalVariables
 * and returns the intent of its home screen, or null when loading fails. assertOpens is the common
 * check that the last started screen matches a tab's class, type and title.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.Tab;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ThemeTest extends BackendTest {

	private static View view(android.app.Activity activity, String id) {
		return activity.findViewById(ALCUtils.getResourceId("id", id));
	}

	/**
	 * Consumes the next started intent, so each click needs its own call; the tab type is the
	 * failure message, so a mismatch names the tab.
	 */
	private static void assertOpens(android.app.Activity from, Tab tab) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(tab.getType(), NavigationUtils.getRequiredActivity(tab).getName(), next.getComponent().getClassName());
		assertEquals(tab.getType(), next.getStringExtra(NavigationUtils.TAB_TYPE));
		assertEquals(tab.getTitle(), next.getStringExtra(NavigationUtils.TAB_NAME));
	}

	@Test
	public void loginLoadsTheThemeAndOpensTheFreestyleHome() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) view(login, "email_txt")).setText("owner@harbourgrill.test");
		((EditText) view(login, "pass_txt")).setText("grill2026");
		// The login starts ThemeActivity, which loads the theme, starts the home screen and
		// finishes.
		login.onLoginClick(null);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		waitUntil(() -> theme.isFinishing());

		assertEquals(FreestyleActivity.class.getName(), shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
		assertEquals("freestyle", GlobalVariables.getInstance().getCurrentInterfaceType());
		assertEquals(Color.parseColor("#7A1F1F"), ALCSettings.HEADER_BG_COLOR);
		assertEquals("helvetica.ttf", ALCSettings.DESCRIPTION_FONT_FILE_NAME);
		assertEquals("1.1", ALCSettings.NEW_APP_VERSION);
		List<Tab> tabs = GlobalVariables.getInstance().getThemeInfo().getTabsList();
		// Every one of the 19 tabs must have its image loaded by the time the theme screen
		// finishes.
		assertEquals(19, tabs.size());
		for (Tab tab : tabs) {
			assertNotNull(tab.getType(), tab.getTabBitmap());
		}

		// The freestyle home shows the theme's header image and colour, hides the tab bar and
		// lists all 19 tabs in its menu.
		FreestyleActivity home = Robolectric.buildActivity(FreestyleActivity.class).setup().get();
		waitUntil(() -> GlobalVariables.getInstance().getHeaderBitmap() != null);
		assertEquals(View.VISIBLE, view(home, "header_img").getVisibility());
		assertEquals(ALCSettings.HEADER_BG_COLOR, ((GradientDrawable) view(home, "header_bg").getBackground()).getColor().getDefaultColor());
		assertEquals(View.GONE, home.getTabBarView().getVisibility());
		assertEquals(ALCUtils.getApplicationName(), ((TextView) view(home, "header")).getText().toString());
		assertEquals(19, ((ListView) home.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void slideMenuOpensEveryTabAndReplacesTheOpenTab() {
		loadTheme();
		FreestyleActivity home = Robolectric.buildActivity(FreestyleActivity.class).setup().get();
		ListView menu = home.findViewById(android.R.id.list);
		List<Tab> tabs = home.getThemeInfo().getTabsList();
		for (int i = 0; i < tabs.size(); i++) {
			// Menu position i must open tab i, and home stays open throughout.
			menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			assertOpens(home, tabs.get(i));
		}
		assertFalse(home.isFinishing());

		// A tab screen gives way to the next tab that the menu opens.
		MoreActivity tabScreen = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Opened from a tab screen rather than home, the next tab also finishes the screen that
		// started it.
		tabScreen.startRequiredActivity(2, false);
		assertOpens(tabScreen, tabs.get(2));
		assertTrue(tabScreen.isFinishing());
	}

	@Test
	public void tabsInterfaceOpensTabsFromTheTabBarAndMore() {
		// Theme 1002 uses the tabs interface, and its home is the Event tab.
		Intent home = loadTheme("1002");
		List<Tab> tabs = GlobalVariables.getInstance().getThemeInfo().getTabsList();
		assertEquals(EventActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("Event", home.getStringExtra(NavigationUtils.TAB_TYPE));

		Intent moreIntent = new Intent().putExtra(NavigationUtils.TAB_TYPE, "More").putExtra(NavigationUtils.TAB_NAME, "More");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, moreIntent).setup().get();
		LinearLayout tabBar = (LinearLayout) more.getTabBarView();
		assertEquals(View.VISIBLE, tabBar.getVisibility());
		// The bar holds the first four tabs plus More at index 4, which is selected on this
		// screen.
		assertEquals(5, tabBar.getChildCount());
		assertTrue(tabBar.getChildAt(4).isSelected());
		for (int i = 0; i < 4; i++) {
			tabBar.getChildAt(i).performClick();
			Intent next = shadowOf(more).peekNextStartedActivity();
			assertOpens(more, tabs.get(i));
			// Tab bar clicks start a new task and clear the old one.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
		}

		GridView grid = (GridView) view(more, "gridview");
		// The grid lists the tabs after the first four, so grid cell i is tab 4 + i.
		assertEquals(tabs.size() - 4, grid.getAdapter().getCount());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (tabs.get(4 + i).getType().equals("Notification")) {
				// The notification tab's cell carries an "N" badge.
				assertEquals("N", ((TextView) cell.findViewById(ALCUtils.getResourceId("id", "badge"))).getText().toString());
			}
			grid.performItemClick(cell, i, i);
			Intent next = shadowOf(more).peekNextStartedActivity();
			assertOpens(more, tabs.get(4 + i));
			assertEquals("a tab of More stays above More", 0, next.getFlags());
		}

		// The More item of the tab bar opens MoreActivity itself.
		tabBar.getChildAt(4).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTabOpenedAfterADetailScreenLoadsItsContent() {
		loadTheme();
		// Each tab opens right after a detail web view is destroyed, which sets
		// IS_COMING_FROM_DETAIL_VIEW_FRAGMENT; the tab must still send exactly one request to its
		// endpoint.
		String[][] tabs = { { "Mobile Website", "v2/mobile_website.php" }, { "Stamp", "v2/branches.php" }, { "Wordpress", "v2/wordpress.php" } };
		for (String[] tab : tabs) {
			Intent link = new Intent().putExtra("launch_url", "http://harbourgrill.example/menu")
					.putExtra("webview_type", DetailsWebViewActivity.WebViewType.EXTERNAL).putExtra("launch_type", 2);
			Robolectric.buildActivity(DetailsWebViewActivity.class, link).setup().pause().stop().destroy();
			assertTrue(GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT);
			int asked = backend.requests(tab[1]);
			openTab(tab[0]);
			waitUntil(() -> backend.requests(tab[1]) == asked + 1);
		}
	}

	@Test
	public void failedThemeRequestShowsAMessage() {
		// Restaurant 9999's theme request fails: loadTheme returns null and server_error is
		// toasted.
		assertNull(loadTheme("9999"));
		assertEquals(RuntimeEnvironment.getApplication().getString(ALCUtils.getResourceId("string", "server_error")), ShadowToast.getTextOfLatestToast());

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, loading ends in the no_network toast and leaves no theme info.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(loadTheme("1001"));
		assertEquals(RuntimeEnvironment.getApplication().getString(ALCUtils.getResourceId("string", "no_network")), ShadowToast.getTextOfLatestToast());
		assertNull(GlobalVariables.getInstance().getThemeInfo());
	}

	@Test
	public void demoLogoutReturnsToTheLoginForm() {
		// A cached login restaurant id is what logout has to clear.
		FileLoader.cacheJSONResponseAsFile("1001", FileCache.LOGIN_RESTID());
		loadTheme();
		MoreActivity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
		screen.onLogOutClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Logout removes the cached id, so the login form shows and does not skip ahead to a
		// theme.
		assertNull(FileLoader.getCacheJSONResponseFileAsString(FileCache.LOGIN_RESTID()));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, view(login, "login_scroll").getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void navigationMapsTypesAndPicksTabImages() {
		// Case is not handled alike for every type: "menu" and "ABOUT US" reach their screens, but
		// lower-case "mobile website" falls to EventActivity, the screen an unknown type also
		// gets.
		String[][] types = { { "menu", "MenuActivity" }, { "Directory", "MenuActivity" }, { "ABOUT US", "AboutUsActivity" },
				{ "Mobile Website 2", "MobileWebpageActivity" }, { "mobile website", "EventActivity" },
				{ "Guest Book", "GuestbookActivity" }, { "More", "MoreActivity" }, { "Unknown", "EventActivity" } };
		for (String[] type : types) {
			Tab tab = new Tab();
			tab.setType(type[0]);
			assertEquals(type[0], type[1], NavigationUtils.getRequiredActivity(tab).getSimpleName());
		}

		Tab tab = new Tab();
		// With no URLs the image URL is empty; normal screens use only the 1x URL, so a 2x URL
		// alone still gives an empty one.
		assertEquals("", NavigationUtils.getTabImageURL(tab));
		tab.setImgUrl2x("http://x/2x.png");
		assertEquals("normal screens never use 2x", "", NavigationUtils.getTabImageURL(tab));
		tab.setImgUrl("http://x/1x.png");
		assertEquals("http://x/1x.png", NavigationUtils.getTabImageURL(tab));
		// On large screens the 2x URL is preferred, and the 1x URL is the fallback once 2x is
		// empty.
		RuntimeEnvironment.setQualifiers("large");
		assertEquals("http://x/2x.png", NavigationUtils.getTabImageURL(tab));
		tab.setImgUrl2x("");
		assertEquals("http://x/1x.png", NavigationUtils.getTabImageURL(tab));
	}
}
