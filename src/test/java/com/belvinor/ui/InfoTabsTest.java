/*
 * Tests the informational tabs of restaurant "1001" against the BackendTest server. About us
 * builds cached HTML from a fetched page and the theme's colours and font. The mobile website tabs
 * each cache their own URL. The Version screen shares the app by email, SMS or Twitter. The in-app
 * browser and the page WebView route links by scheme. The open and browse helpers record the
 * current activity in screen, and view, loadedUrl, string and nextStarted all read from it.
 * Backend request counters show whether a page was fetched again or served from the cache. Tests
 * that edit backend data put the original values back in a finally block.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareContactUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** About us, the mobile website tabs, Version with its sharing, and the in-app browser with its link routing. */
public class InfoTabsTest extends BackendTest {

	/**
	 * The most recently opened activity. view, loadedUrl and string dereference it, so they need
	 * open or browse to have run first.
	 */
	private Activity screen;

	/**
	 * Runs before every test. Tests that switch to restaurant 1002 or 9999 change only the
	 * restaurant id and keep this theme.
	 */
	@Before
	public void demoRestaurant() {
		loadTheme("1001");
	}

	/** Opens the theme's tab of this type from the slide menu, as the app does. */
	private <T extends Activity> T open(String tabType) {
		// T is inferred from the caller's assignment, so a mismatched type fails with a
		// ClassCastException at the call site. Callers that ignore the result still get screen
		// updated.
		T activity = openTab(tabType);
		screen = activity;
		return activity;
	}

	private View view(String id) {
		// IDs are resolved by name at run time through ALCUtils rather than through compiled
		// resource constants.
		return screen.findViewById(ALCUtils.getResourceId("id", id));
	}

	private String loadedUrl() {
		// This is null when the detail WebView has loaded nothing, as the offline browser test
		// expects.
		return shadowOf((WebView) view("detail_webview")).getLastLoadedUrl();
	}

	private String string(String name) {
		return screen.getString(ALCUtils.getResourceId("string", name));
	}

	/** Waits for the toast with this string, then clears the toasts. */
	private void expectToast(String name) {
		// The toast follows an asynchronous reply, so the wait comes before the text is compared.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(string(name), ShadowToast.getTextOfLatestToast());
		// Clearing the toasts keeps a later expectToast or assertNull from seeing this toast
		// again.
		ShadowToast.reset();
	}

	private static void noNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// This acts on the application's ConnectivityManager, so every later activity sees no
		// connection. Nothing here turns it back on, so tests call it only for their final,
		// offline steps.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	private static void idle() {
		// Runs tasks queued on the main looper, so posted toasts and dialog clicks have taken
		// effect before an assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStarted() {
		// Each call consumes one started intent, so null means nothing further was started.
		return shadowOf(screen).getNextStartedActivity();
	}

	private String page(String name) {
		return backend.url() + "pages/page.php?name=" + name;
	}

	@Test
	public void aboutUsShowsTheFilledPageAndKeepsItForOffline() {
		// The WebView loads the cached file path rather than the remote page. The file is the
		// fetched page wrapped with the theme's background colour, font colour and raw font.
		String cached = FileLoader.getFilePath(FileCache.ABOUTUS_HTML());
		open("About us");
		waitUntil(() -> cached.equals(loadedUrl()));
		String html = FileLoader.getCacheJSONResponseFileAsString(FileCache.ABOUTUS_HTML());
		assertTrue(html.contains("<h1>About us</h1>"));
		assertTrue(html.contains("background:" + ALCUtils.getColorString(ALCSettings.BG_COLOR) + ";color:" + ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR)));
		assertTrue(html.contains("url('file:///android_res/raw/" + ALCSettings.DESCRIPTION_FONT_FILE_NAME + "')"));
		assertEquals(View.GONE, view("loading_view").getVisibility());

		// With no connection but a cache present, the cached file loads at once. After idling, no
		// error toast appears.
		noNetwork();
		open("About us");
		assertEquals(cached, loadedUrl());
		idle();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aboutUsFetchesThePageAgainOnlyForANewVersionOrAReload() {
		String cached = FileLoader.getFilePath(FileCache.ABOUTUS_HTML());
		open("About us");
		waitUntil(() -> cached.equals(loadedUrl()));
		// The first open fetches the page once. Reopening asks aboutus.php again, but page.php
		// stays at one fetch because the version is unchanged.
		assertEquals(1, backend.requests("pages/page.php"));
		int asked = backend.requests("v2/aboutus.php");
		open("About us");
		waitUntil(() -> backend.requests("v2/aboutus.php") == asked + 1);
		idle();
		assertEquals(1, backend.requests("pages/page.php"));

		// The reload button forces a second page fetch even though the version is the same.
		view("btn_right1").performClick();
		waitUntil(() -> backend.requests("pages/page.php") == 2);

		ObjectNode about = (ObjectNode) backend.data("info").get("1001").get("aboutus");
		// Changing the backend node alters the next aboutus.php reply. A new version "4" makes the
		// next open fetch the page a third time.
		about.put("version", "4");
		try {
			open("About us");
			waitUntil(() -> backend.requests("pages/page.php") == 3);
		} finally {
			about.put("version", "3");
		}
	}

	@Test
	public void aboutUsFetchesThePageAgainAfterAFailedOneOrAnUnreadableCache() {
		String cached = FileLoader.getFilePath(FileCache.ABOUTUS_HTML());
		open("About us");
		waitUntil(() -> cached.equals(loadedUrl()));
		int pages = backend.requests("pages/page.php");
		ObjectNode about = (ObjectNode) backend.data("info").get("1001").get("aboutus");
		// A new version pointing at the "about_gone" page makes one fetch. Restoring the page name
		// must fetch again, so that fetch was not recorded as current.
		about.put("version", "4").put("page", "about_gone");
		try {
			open("About us");
			waitUntil(() -> backend.requests("pages/page.php") == pages + 1);
			about.put("page", "about_1001");
			open("About us");
			waitUntil(() -> backend.requests("pages/page.php") == pages + 2);
			// The cached About us JSON is replaced with truncated text that cannot be parsed. With
			// no readable cached version to compare, the page is fetched again.
			FileLoader.cacheJSONResponseAsFile("{\"version\":", FileCache.ABOUTUS_JSON());
			open("About us");
			waitUntil(() -> backend.requests("pages/page.php") == pages + 3);
		} finally {
			about.put("version", "3").put("page", "about_1001");
		}
	}

	@Test
	public void aboutUsWithoutAPageShowsABlankOneInTheBackgroundColour() {
		// Restaurant 1002 has no About us page. The cached HTML becomes an empty body coloured
		// with the theme's background.
		GlobalVariables.getInstance().setRestaurantId("1002");
		open("About us");
		waitUntil(() -> FileLoader.getFilePath(FileCache.ABOUTUS_HTML()).equals(loadedUrl()));
		assertEquals("<html><body bgcolor=\"" + ALCUtils.getColorString(ALCSettings.BG_COLOR) + "\"></body></html>",
				FileLoader.getCacheJSONResponseFileAsString(FileCache.ABOUTUS_HTML()));
	}

	@Test
	public void aboutUsErrorsToastWithoutACachedPage() {
		// The unknown restaurant 9999 yields a server_error toast and hides the loading view. Once
		// offline, with no cache for it, the toast is no_network.
		GlobalVariables.getInstance().setRestaurantId("9999");
		open("About us");
		expectToast("server_error");
		assertEquals(View.GONE, view("loading_view").getVisibility());

		noNetwork();
		open("About us");
		expectToast("no_network");
	}

	@Test
	public void eachMobileWebsiteTabLoadsItsOwnUrlAndShowsTheCachedOneFirst() {
		open("Mobile Website");
		waitUntil(() -> page("mobile_1001").equals(loadedUrl()));
		// The second website tab is built directly with its tab_type extra. It loads its own URL
		// and keeps it in mobile_webpage2.json, apart from the first tab's cache.
		screen = Robolectric.buildActivity(MobileWebpageActivity.class, new Intent().putExtra("tab_name", "Catering").putExtra("tab_type", "Mobile Website 2")).setup().get();
		waitUntil(() -> page("mobile_1001_2").equals(loadedUrl()));
		assertTrue(FileLoader.getCacheJSONResponseFileAsString("mobile_webpage2.json").contains("mobile_1001_2"));

		int asked = backend.requests("v2/mobile_website.php");
		open("Mobile Website");
		// On reopen, the cached URL is already loaded before the new mobile_website.php request is
		// counted.
		assertEquals(page("mobile_1001"), loadedUrl());
		waitUntil(() -> backend.requests("v2/mobile_website.php") == asked + 1);
		// The reload button asks mobile_website.php once more.
		view("btn_right1").performClick();
		waitUntil(() -> backend.requests("v2/mobile_website.php") == asked + 2);
	}

	@Test
	public void mobileWebsiteErrorPaths() {
		GlobalVariables.getInstance().setRestaurantId("1002");
		open("Mobile Website");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// For restaurant 1002 the tab shows the invaild_web_url alert instead of loading a page.
		assertEquals(string("invaild_web_url"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		GlobalVariables.getInstance().setRestaurantId("9999");
		open("Mobile Website");
		expectToast("server_error");

		noNetwork();
		open("Mobile Website");
		expectToast("no_network");

		// A link that no installed app opens leaves the page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView web = (WebView) view("detail_webview");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=grill"));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void versionOffersTheUpgradeOnlyForAnotherVersion() {
		open("Version"); // the theme of 1001 names version 1.1 and shows the web link
		assertEquals("Current Version " + ALCUtils.getCurrentApplicationVersion(), ((TextView) view("current_version_text")).getText().toString());
		assertEquals("Version 1.1 is available", ((TextView) view("new_version_text")).getText().toString());
		assertEquals(View.VISIBLE, view("btn_upgrade").getVisibility());
		view("btn_upgrade").performClick();
		Intent store = nextStarted();
		assertEquals(ALCSettings.ALC_ANDROID_PLAY_URL, store.getDataString());
		// FLAG_ACTIVITY_NO_HISTORY keeps the store page off the back stack.
		assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
		view("weblink").performClick();
		assertEquals("http://www.appmaker.example", nextStarted().getDataString());
		view("btn_right1").performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// An available version equal to the installed one hides the upgrade button and its text. A
		// web link of "0" hides the link row.
		ALCSettings.NEW_APP_VERSION = ALCUtils.getCurrentApplicationVersion();
		ALCSettings.ALC_WEB_LINK = "0";
		open("Version");
		assertEquals(View.INVISIBLE, view("btn_upgrade").getVisibility());
		assertEquals(View.INVISIBLE, view("new_version_text").getVisibility());
		assertEquals(View.GONE, view("weblink").getVisibility());
	}

	/**
	 * Clicks a share option by position and returns the intent it started, or null if nothing
	 * started. The tests use 0 for email, 1 for Facebook, 2 for Twitter and 3 for SMS.
	 */
	private Intent shareAppVia(int item) {
		view("btn_share_app").performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(options).clickOnItem(item);
		return nextStarted();
	}

	@Test
	public void shareTheAppByEmailSmsTwitterAndNotFacebook() throws Exception {
		open("Version");
		String body = String.format("I downloaded the new %s app and thought you'd like it too. Click %s to download it.", ALCUtils.getApplicationName(), ALCSettings.ALC_ANDROID_PLAY_URL);

		// Email is started through a chooser, so the send intent itself is the chooser's
		// EXTRA_INTENT.
		Intent email = shareAppVia(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/html", email.getType());
		assertEquals(body, email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		Intent sms = shareAppVia(3);
		assertEquals("sms:", sms.getDataString());
		assertEquals(body, sms.getStringExtra("sms_body"));

		Intent twitter = shareAppVia(2);
		assertEquals(DetailsWebViewActivity.class.getName(), twitter.getComponent().getClassName());
		assertEquals(DetailsWebViewActivity.WebViewType.TWITTER, twitter.getSerializableExtra("webview_type"));
		// The referer parameter carries the store URL encoded as UTF-8 form data.
		assertTrue(twitter.getStringExtra("launch_url").startsWith("http://twitter.com/share?&count=none&original_referer=" + java.net.URLEncoder.encode(ALCSettings.ALC_ANDROID_PLAY_URL, "UTF-8")));

		// Facebook can't be signed in to: nothing is posted and no success shows
		assertNull(shareAppVia(1));
		assertNull(ShadowToast.getLatestToast());

		noNetwork();
		// Offline, the Twitter option starts nothing and toasts no_network.
		assertNull(shareAppVia(2));
		expectToast("no_network");
	}

	@Test
	public void pageLinksGoToMailDialerYouTubeOrTheInAppBrowser() {
		open("About us");
		WebView web = (WebView) view("detail_webview");
		WebViewClient links = shadowOf(web).getWebViewClient();

		// A mailto link is claimed and opens a mail chooser whose inner intent carries the
		// address.
		assertTrue(links.shouldOverrideUrlLoading(web, "mailto:hello@restaurant.example"));
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hello@restaurant.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		links.shouldOverrideUrlLoading(web, "tel://5550100");
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("5550100", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog delivers its button click through the main looper, so the dial intent appears
		// only after idling.
		idle();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
		links.shouldOverrideUrlLoading(web, "tel:5550100");
		assertEquals("5550100", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		links.shouldOverrideUrlLoading(web, "http://www.youtube.com/watch?v=Xy_z-12&feature=share");
		// A YouTube watch link becomes a vnd.youtube URI holding only the v parameter's value.
		assertEquals("vnd.youtube:Xy_z-12", nextStarted().getDataString());

		links.shouldOverrideUrlLoading(web, "media:http://harbourgrill.example/menu");
		// The media: prefix is stripped, and the rest opens in the in-app browser as EXTERNAL with
		// launch_type 2.
		Intent external = nextStarted();
		assertEquals(DetailsWebViewActivity.class.getName(), external.getComponent().getClassName());
		assertEquals("http://harbourgrill.example/menu", external.getStringExtra("launch_url"));
		assertEquals(DetailsWebViewActivity.WebViewType.EXTERNAL, external.getSerializableExtra("webview_type"));
		assertEquals(2, external.getIntExtra("launch_type", 0));

		links.shouldOverrideUrlLoading(web, "file:///android_asset/webkit/");
		// A local asset URL starts no activity.
		assertNull(nextStarted());
	}

	private DetailsWebViewActivity browse(DetailsWebViewActivity.WebViewType type) {
		// These are the same extras that routing a media: link produces.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsWebViewActivity.class)
				.putExtra("launch_url", "http://harbourgrill.example/menu").putExtra("webview_type", type).putExtra("launch_type", 2);
		DetailsWebViewActivity browser = Robolectric.buildActivity(DetailsWebViewActivity.class, intent).setup().get();
		screen = browser;
		return browser;
	}

	@Test
	public void inAppBrowserLoadsTheLinkAndDoneCloses() {
		DetailsWebViewActivity browser = browse(DetailsWebViewActivity.WebViewType.EXTERNAL);
		assertEquals("http://harbourgrill.example/menu", loadedUrl());
		// The header's gradient starts with the theme's header colour.
		assertEquals(ALCSettings.HEADER_BG_COLOR, ((GradientDrawable) view("header_layout").getBackground()).getColors()[0]);
		assertEquals(View.VISIBLE, view("wv_btn_container").getVisibility());
		WebView web = (WebView) view("detail_webview");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://harbourgrill.example/menu/2");
		assertEquals("http://harbourgrill.example/menu/2", loadedUrl());
		// Two history entries give the WebView a page to go back to. The back button must then
		// call goBack exactly once.
		shadowOf(web).pushEntryToHistory("http://harbourgrill.example/menu");
		shadowOf(web).pushEntryToHistory("http://harbourgrill.example/menu/2");
		view("btn_wv_back").performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// This button closes the browser.
		view("btn_right_small").performClick();
		assertTrue(browser.isFinishing());

		browse(DetailsWebViewActivity.WebViewType.RSS);
		assertEquals(View.VISIBLE, view("wv_btn_container").getVisibility());
		// RSS views keep the navigation buttons but hide the close button.
		assertEquals(View.GONE, view("btn_right_small").getVisibility());

		noNetwork();
		browse(DetailsWebViewActivity.WebViewType.EXTERNAL);
		// Offline, the browser loads nothing and shows no_network.
		assertNull(loadedUrl());
		expectToast("no_network");
	}

	@Test
	public void directionsAndCalendarOpenTheirApps() throws Exception {
		// The utility starts its intents from the browser activity, which is screen, so
		// nextStarted sees them.
		ShareContactUtils contact = new ShareContactUtils(browse(DetailsWebViewActivity.WebViewType.EXTERNAL));
		contact.showDirections("http://maps.google.com/maps?saddr=1,2&daddr=3,4");
		assertEquals("http://maps.google.com/maps?saddr=1,2&daddr=3,4", nextStarted().getDataString());

		// A date in "yyyy-MM-dd HH:mm:ss" form becomes both the begin and end time of an all-day
		// event.
		contact.openCalenderEvent("Jazz night", "Live band", "2026-12-24 19:30:00");
		Intent event = nextStarted();
		assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
		assertEquals("Jazz night", event.getStringExtra(CalendarContract.Events.TITLE));
		assertTrue(event.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
		long begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse("2026-12-24 19:30:00").getTime();
		assertEquals(begin, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(begin, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

		long now = System.currentTimeMillis();
		// A date in any other form falls back to a begin time no earlier than the moment before
		// the call.
		contact.openCalenderEvent("Jazz night", "Live band", "24/12/2026");
		assertTrue(nextStarted().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) >= now);

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With unresolved intents now throwing, this call ends in the utility's error toast rather
		// than an exception reaching the test.
		contact.openCalenderEvent("Jazz night", "Live band", "");
		assertEquals("Unable to add Event into Calendar", ShadowToast.getTextOfLatestToast());
	}
}
