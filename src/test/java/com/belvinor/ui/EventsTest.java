/*
 * Robolectric tests of the events list and the event detail screen against the test backend. Each
 * test starts from a deep copy of restaurant 1001's events and may change the live backend node
 * through server() and addEvent. The list is checked for its version-based cache, its empty and
 * failed states, pull-to-refresh and scanned ids. The detail is checked for the HTML page it
 * writes to event_temp.html and the links that page handles. The last two tests call the version
 * check and DateUtils directly.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.Event;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

public class EventsTest extends BackendTest {

	/**
	 * The backend is shared by every test of the class, so without this copy a test's changes
	 * would carry over.
	 */
	private ObjectNode saved;

	@Before
	public void keepData() {
		// A deep copy is needed because the tests edit the live node; a plain reference would
		// change along with it.
		saved = backend.data("events").get("1001").deepCopy();
	}

	@After
	public void restoreData() {
		((ObjectNode) backend.data("events")).set("1001", saved);
	}

	private static ObjectNode server() {
		// The live node: edits to it change the backend's next replies.
		return (ObjectNode) backend.data("events").get("1001");
	}

	/** Adds an event on the server, with or without a new list version. */
	private static void addEvent(boolean newVersion) {
		((ArrayNode) server().get("events")).addObject().put("id", "14").put("title", "Wine Tasting");
		if (newVersion) {
			// Only a changed version makes the screen replace its cached list on opening.
			server().put("version", "8");
		}
	}

	private static EventActivity openEvents() {
		return openTab("Event");
	}

	/** Opens the Event tab for another restaurant than the theme's. */
	private static EventActivity openEvents(String rid) {
		// loadTheme sets restaurant 1001, so rid is set afterwards; openTab then skips reloading
		// because theme info exists.
		loadTheme();
		GlobalVariables.getInstance().setRestaurantId(rid);
		return openEvents();
	}

	private static int rows(EventActivity events) {
		// The adapter is null until the first list arrives, which counts as 0 rows.
		return events.getListAdapter() == null ? 0 : events.getListAdapter().getCount();
	}

	private static ListView list(EventActivity events) {
		return ((PullToRefreshListView) events.findViewById(ALCUtils.getResourceId("id", "pull_to_refresh_list"))).getRefreshableView();
	}

	/** Lets replies that may still come arrive, so a test can see that nothing more happened. */
	private static void settle() {
		// 30 rounds of about 10 ms, roughly 300 ms, each running the main looper, let late replies
		// land before a test asserts that nothing changed.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// A 390 px downward drag at x 100: down at y 10, a short move to 60, a long move to 400,
		// then release.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
		for (int[] move : moves) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, move[1], 0));
		}
	}

	/** Taps the list row (row 0 is the pull header) and opens the detail screen the app starts. */
	private static EventDetailActivity openDetail(EventActivity events, int row) {
		// Positions count the pull header as 0, so row 1 is the first event.
		list(events).performItemClick(null, row, row);
		Intent next = shadowOf(events).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(events.getIntent().getStringExtra("tab_name"), next.getStringExtra("tab_name"));
		return Robolectric.buildActivity(EventDetailActivity.class, next).setup().get();
	}

	private static String page() {
		return FileLoader.getCacheJSONResponseFileAsString("event_temp.html");
	}

	private static Intent followLink(EventDetailActivity detail, String url) {
		WebView web = detail.getWebView();
		// true means the screen handles the link itself instead of letting the WebView load it.
		// The activity it started is returned, or null when none was started.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void listComesFromCacheAndStaysWhileTheVersionIsTheSame() {
		EventActivity first = openEvents();
		waitUntil(() -> rows(first) == 3);
		assertEquals("11", ((Event) list(first).getItemAtPosition(1)).getNewsID());
		// The downloaded list is also written to the cache file.
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(FileCache.EVENT_JSON()).contains("Winter Jazz Night"));

		addEvent(false);
		// The backend counts requests per path; the count taken before opening lets the test check
		// that exactly one more request is made.
		int requests = backend.requests("v2/events.php");
		EventActivity second = openEvents();
		waitUntil(() -> backend.requests("v2/events.php") == requests + 1);
		settle();
		// The count is checked again after settle, so a second request can't slip in. The version
		// is unchanged, so the 3 cached rows stay despite the added event.
		assertEquals(requests + 1, backend.requests("v2/events.php"));
		assertEquals(3, rows(second));
	}

	@Test
	public void newVersionReplacesTheListAndTheCache() {
		EventActivity first = openEvents();
		waitUntil(() -> rows(first) == 3);
		addEvent(true);
		EventActivity events = openEvents();
		// Version 8 differs from the cached version, so the new event appears and the cache file
		// is rewritten.
		waitUntil(() -> rows(events) == 4);
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(FileCache.EVENT_JSON()).contains("Wine Tasting"));
	}

	@Test
	public void emptyListShowsTheEmptyText() {
		EventActivity events = openEvents("1002");
		TextView empty = events.findViewById(ALCUtils.getResourceId("id", "empty_id"));
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(events.getString(ALCUtils.getResourceId("string", "no_events_mssg")), empty.getText().toString());
		assertEquals(0, rows(events));
	}

	@Test
	public void failedRequestToastsOnlyWhenNothingIsCached() {
		EventActivity events = openEvents("9999");
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(events.getString(ALCUtils.getResourceId("string", "server_error")), ShadowToast.getTextOfLatestToast());
		// The loading view is hidden again after the failure.
		assertEquals(View.GONE, events.findViewById(ALCUtils.getResourceId("id", "loading_view")).getVisibility());

		ShadowToast.reset();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the screen toasts no_network at once and makes no request, so
		// the toast is checked without waiting.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		openEvents();
		assertEquals(events.getString(ALCUtils.getResourceId("string", "no_network")), ShadowToast.getTextOfLatestToast());
		// The network is put back so the rest of the test sees a connection.
		shadowOf(connectivity).setActiveNetworkInfo(network);

		ShadowToast.reset();
		GlobalVariables.getInstance().setRestaurantId("1001");
		EventActivity first = openEvents();
		waitUntil(() -> rows(first) == 3);
		// Nothing listens on port 1, so the request fails, yet the 3 cached rows stay and no toast
		// appears. The next test's @Before points API_URL at the backend again.
		ALCSettings.API_URL = "http://127.0.0.1:1/";
		EventActivity cached = openEvents();
		settle();
		assertEquals(3, rows(cached));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void pullToRefreshDownloadsTheListAgainAndLabelsTheLastUpdate() {
		EventActivity events = openEvents();
		waitUntil(() -> rows(events) == 3);
		addEvent(false);
		PullToRefreshListView pull = events.findViewById(ALCUtils.getResourceId("id", "pull_to_refresh_list"));
		pull(pull);
		// The refresh state starts with the gesture itself, before any reply.
		assertTrue(pull.isRefreshing());
		waitUntil(() -> rows(events) == 4);
		assertFalse(pull.isRefreshing());
		String updated = ALCUtils.getSharedPreference().getString("last_updated_time", "");
		// Digits in the shape nn/nn/nnnn nn:nn:nn, kept in shared preferences.
		assertTrue(updated, updated.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));

		pull(pull);
		// The pull header is the list adapter's item 0; its first two children hold the status
		// label and the last-update label.
		ViewGroup header = (ViewGroup) ((HeaderViewListAdapter) list(events).getAdapter()).getView(0, null, list(events));
		assertEquals("Loading...", ((TextView) header.getChildAt(0)).getText().toString());
		assertEquals("Last Updated: " + updated, ((TextView) header.getChildAt(1)).getText().toString());
		waitUntil(() -> !pull.isRefreshing());

		// The reload button downloads the list again too.
		addEvent(false);
		events.getHeaderRightBtn1(40, 31).performClick();
		// Rows grow although the version never changed, so refresh and reload take the server's
		// list whatever its version.
		waitUntil(() -> rows(events) == 5);

		// A tapped row turns pulling off until the screen resumes.
		list(events).performItemClick(null, 1, 1);
		pull(pull);
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void scannedEventOpensItsDetail() {
		GlobalVariables.getInstance().setScannedItemId("11");
		EventActivity events = openEvents();
		// The detail opens by itself once the list arrives, so the test waits for a started
		// activity.
		waitUntil(() -> shadowOf(events).peekNextStartedActivity() != null);
		assertEquals(EventDetailActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
		assertEquals("11", GlobalVariables.getInstance().getSelectedEvent().getNewsID());
		// The id is cleared once used, so a later opening of the list doesn't reopen the detail.
		assertNull(GlobalVariables.getInstance().getScannedItemId());
	}

	@Test
	public void tapOpensTheDetailPageBuiltFromTheTemplate() {
		EventActivity events = openEvents();
		waitUntil(() -> rows(events) == 3);
		EventDetailActivity detail = openDetail(events, 1);
		// A partial page exists before the detail reply, so the wait is for text that only the
		// detail reply brings.
		waitUntil(() -> page() != null && page().contains("three-course"));
		String page = page();
		assertTrue(page.contains("Winter Jazz Night</div>"));
		assertTrue(page.contains("Harbour Trio.<br>A three-course"));
		// The calendar label shows the event start in the device's short date format, through the
		// same DateUtils call.
		assertTrue(page.contains("Add to Calendar : " + DateUtils.systemFormatDate("2027-01-15 19:00:00", "yyyy-MM-dd HH:mm:ss")));
		assertTrue(page.contains("tel://+64 4 555 0101"));
		assertTrue(page.contains("inapp://openMapEvent"));
		assertTrue(page.contains("function changeImage(path)"));
		// The WebView loads the written file by its path.
		assertEquals(FileLoader.getFilePath("event_temp.html"), shadowOf(detail.getWebView()).getLastLoadedUrl());

		// The original picture is downloaded and put into the page.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return shadowOf(detail.getWebView()).getLastLoadedUrl().startsWith("javascript:changeImage('file://");
		});
		assertTrue(shadowOf(detail.getWebView()).getLastLoadedUrl().contains("event11_preview_2026-12-01_10:00:00.png"));
	}

	@Test
	public void restoredDetailIsBuiltFromTheSavedEventWithoutARequest() {
		EventActivity events = openEvents();
		waitUntil(() -> rows(events) == 3);
		list(events).performItemClick(null, 1, 1);
		Intent intent = shadowOf(events).getNextStartedActivity();
		ActivityController<EventDetailActivity> detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup();
		waitUntil(() -> page() != null && page().contains("three-course"));
		int requests = backend.requests("v2/event_detail.php");
		Bundle state = new Bundle();
		detail.saveInstanceState(state).pause().stop().destroy();
		// The process dies: the app's state goes, the saved state stays.
		GlobalVariables.getInstance().clearAllData();
		EventDetailActivity restored = Robolectric.buildActivity(EventDetailActivity.class, intent).setup(state).get();
		// The selected event comes back from the saved Bundle, and the page is rebuilt from it.
		assertEquals("11", GlobalVariables.getInstance().getSelectedEvent().getNewsID());
		assertTrue(page().contains("Harbour Trio.<br>A three-course"));
		assertEquals(View.GONE, restored.findViewById(ALCUtils.getResourceId("id", "loading_view")).getVisibility());
		settle();
		// An unchanged count after settle shows the restore made no detail request.
		assertEquals(requests, backend.requests("v2/event_detail.php"));
	}

	@Test
	public void eventWithVideoAndNoDateOrPlaceHasNoCalendarOrMapButton() {
		EventActivity events = openEvents();
		waitUntil(() -> rows(events) == 3);
		openDetail(events, 2);
		waitUntil(() -> page() != null && page().contains("behind-the-scenes"));
		// With no date, place or phone, the page has no calendar, map or phone link.
		assertFalse(page().contains("inapp://openCalendar"));
		assertFalse(page().contains("inapp://openMapEvent"));
		assertFalse(page().contains("tel://"));
		assertTrue(page().contains("<a href='http://www.youtube.com/watch?v=chefs-table'><img src='file:///android_res/raw/video_overlay_button_big.png'"));
		// The relative image_url is resolved against the backend's base URL for the video's
		// background.
		assertTrue(page().contains("background-image:url('" + backend.url() + "images/event12.png')"));
	}

	@Test
	public void quotesOfTheVideoPictureUrlStayInsideItsStyle() {
		((ObjectNode) server().get("events").get(1)).put("image_url", "images/event12.png?v='1'");
		EventActivity events = openEvents();
		waitUntil(() -> rows(events) == 3);
		// The single quotes become %27, so they can't close the url('...') string of the CSS.
		String style = "background-image:url('" + backend.url() + "images/event12.png?v=%271%27');";
		openDetail(events, 2);
		waitUntil(() -> page() != null && page().contains("behind-the-scenes"));
		assertTrue(page().contains(style));
		// The partial page of a failed detail request as well
		((ArrayNode) server().get("events")).remove(1);
		// With the event gone from the backend, its detail request fails; the partial page built
		// from list data must encode the URL the same way.
		openDetail(events, 2);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertTrue(page().contains(style));
	}

	@Test
	public void unreadableCachedListIsReplacedFromTheServer() {
		// A cache file cut off in the middle of the JSON can't be read, so the screen must fall
		// back to the server's list.
		FileLoader.cacheJSONResponseAsFile("{\"version\":\"7\",\"events\":[", FileCache.EVENT_JSON());
		EventActivity events = openEvents();
		waitUntil(() -> rows(events) == 3);
	}

	@Test
	public void aClosedDetailLeavesTheListItsSlideButtonAndNoImageWaiting() {
		EventActivity events = openEvents();
		waitUntil(() -> rows(events) == 3);
		list(events).performItemClick(null, 1, 1);
		ActivityController<EventDetailActivity> detail = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(events).getNextStartedActivity()).setup();
		// Opening the detail leaves the list's headerLeftSlideBtn pointing at the list's own
		// slider view.
		assertSame(events.findViewById(ALCUtils.getResourceId("id", "btn_left_slider")), events.headerLeftSlideBtn);
		WebView web = detail.get().getWebView();
		// A page start and an image change are triggered so the detail has image work pending when
		// it is destroyed.
		shadowOf(web).getWebViewClient().onPageStarted(web, FileLoader.getFilePath("event_temp.html"), null);
		detail.get().changeDetailImage("file:///android_res/raw/loading_error.png");
		detail.pause().stop().destroy();
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// A zero next-task time means the main looper's queue is empty: nothing the destroyed
		// detail posted is still waiting.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void failedDetailShowsThePartialPageAndToasts() {
		EventActivity events = openEvents();
		waitUntil(() -> rows(events) == 3);
		((ArrayNode) server().get("events")).remove(0);
		// Row 1's event was removed from the backend, so only its detail request fails; the list
		// on screen still shows it.
		EventDetailActivity detail = openDetail(events, 1);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(detail.getString(ALCUtils.getResourceId("string", "server_error")), ShadowToast.getTextOfLatestToast());
		assertTrue(page().contains("Winter Jazz Night</div>"));
		assertFalse(page().contains("three-course"));
		// The partial page, built from list data alone, has the title and calendar link but not
		// the detail text.
		assertTrue(page().contains("inapp://openCalendar"));
	}

	@Test
	public void mapLinkOpensTheMapWithTheEventMarker() {
		EventActivity events = openEvents();
		waitUntil(() -> rows(events) == 3);
		EventDetailActivity detail = openDetail(events, 1);
		Intent map = followLink(detail, "inapp://openMapEvent");
		assertEquals(BasicMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Event", map.getStringExtra("type"));
		BasicMapActivity mapScreen = Robolectric.buildActivity(BasicMapActivity.class, map).setup().get();
		// The marker line joins the event's title, address and coordinates.
		assertEquals("* Winter Jazz Night - 12 Harbour Street, Wellington lat/lng: (-41.2865,174.7762)", mapMarker(mapScreen));
		assertEquals(View.GONE, mapScreen.findViewById(ALCUtils.getResourceId("id", "location_footer")).getVisibility());
	}

	/** The plain map's last line: its last marker (or its camera when it has none). */
	private static String mapMarker(BasicMapActivity map) {
		// The map fragment's view is read as a TextView, and its last line is taken.
		String[] lines = ((TextView) map.getSupportFragmentManager().findFragmentById(ALCUtils.getResourceId("id", "map")).getView()).getText().toString().split("\n");
		return lines[lines.length - 1];
	}

	@Test
	public void linksMapGeocodesTheAddressOnTheStandIn() {
		for (String address : Arrays.asList("12 Harbour Street, Wellington", "Nowhere Road")) {
			int requests = backend.requests("maps/api/geocode/json");
			// A Links map gets only a title and an address; the screen geocodes the address
			// through the backend.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasicMapActivity.class).putExtra("type", "Links").putExtra("title", "Visit us").putExtra("address", address);
			BasicMapActivity map = Robolectric.buildActivity(BasicMapActivity.class, intent).setup().get();
			// An address the geocoder can't place gives no marker, so the camera line at 0,0 and
			// zoom 2 is expected.
			String expected = address.startsWith("Nowhere") ? "Map at lat/lng: (0.0,0.0) zoom 2.0" : "* Visit us - 12 Harbour Street, Wellington lat/lng: (-41.2865,174.7762)";
			// The test waits for both a new geocode request and the expected line, then settles
			// and checks again so a late reply can't change it.
			waitUntil(() -> backend.requests("maps/api/geocode/json") > requests && expected.equals(mapMarker(map)));
			settle();
			assertEquals(expected, mapMarker(map));
		}
	}

	@Test
	public void calendarLinkInsertsAnAllDayEvent() {
		EventActivity events = openEvents();
		waitUntil(() -> rows(events) == 3);
		EventDetailActivity detail = openDetail(events, 1);
		Intent insert = followLink(detail, "inapp://openCalendar");
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		assertEquals("Winter Jazz Night", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertTrue(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
		Calendar begin = Calendar.getInstance();
		// Year and day of month of the begin time are read in the default time zone.
		begin.setTimeInMillis(insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(2027, begin.get(Calendar.YEAR));
		assertEquals(15, begin.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void phoneLinkAsksBeforeDialling() {
		EventActivity events = openEvents();
		waitUntil(() -> rows(events) == 3);
		EventDetailActivity detail = openDetail(events, 1);
		// The link starts no activity by itself; a dialog with the number asks first.
		assertNull(followLink(detail, "tel://+64 4 555 0101"));
		AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("+64 4 555 0101", shadowOf(dial).getMessage().toString());
		dial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// The dial intent uses the tel: scheme without the slashes the page's link has.
		assertEquals("tel:+64 4 555 0101", call.getDataString());
	}

	@Test
	public void shareButtonOffersTheShareChoices() {
		EventActivity events = openEvents();
		waitUntil(() -> rows(events) == 3);
		EventDetailActivity detail = openDetail(events, 1);
		detail.getHeaderRightBtn3(37, 37).performClick();
		// The flag is static; the base class's @Before clears it for the next test.
		assertTrue(GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT);
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals("[Share via Email, Share on Facebook, Share on Twitter, Share via SMS]", Arrays.toString(items));
	}

	@Test
	public void versionsAreComparedByTheTopLevelVersion() {
		JSONResponseParseHandler parser = new JSONResponseParseHandler(null);
		// Only the top-level version field is compared; the rest of the cached JSON doesn't
		// matter.
		assertTrue(parser.isServerAndCacheVersionSame("{\"version\":\"7\"}", "{\"version\":\"7\",\"events\":[]}"));
		assertFalse(parser.isServerAndCacheVersionSame("{\"version\":\"8\"}", "{\"version\":\"7\",\"events\":[]}"));
		// Missing versions never count as the same, nor does a reply that isn't JSON.
		assertFalse(parser.isServerAndCacheVersionSame("{}", "{}"));
		assertFalse(parser.isServerAndCacheVersionSame("<html>", "{\"version\":\"7\"}"));
		// A reply with no events array parses to null.
		assertNull(parser.parseEventResponse("{\"version\":\"7\"}"));
	}

	@Test
	public void datesAreReadStrictlyAndShownInTheDeviceFormats() {
		// Strict parsing: an impossible day gives null.
		assertNull(DateUtils.dateFromString("2026-02-30", "yyyy-MM-dd"));
		assertEquals("soon", DateUtils.systemFormatDate("soon", "yyyy-MM-dd HH:mm:ss"));
		assertEquals("12/24/26", DateUtils.systemFormatDate("2026-12-24 18:30:00", "yyyy-MM-dd HH:mm:ss"));
		// \W accepts whatever non-word character the locale data puts before PM, whether a plain
		// or a non-breaking space.
		assertTrue(DateUtils.systemFormatDateTime("2026-12-24 18:30", "yyyy-MM-dd HH:mm").matches("12/24/26 6:30\\WPM"));
		long now = System.currentTimeMillis();
		// The round trip drops milliseconds, so it is compared within 2 s of now.
		assertTrue(Math.abs(DateUtils.dateFromString(DateUtils.getCurrentDate(), "yyyy-MM-dd HH:mm:ss").getTime() - now) < 2000);
		assertEquals("Dec 24, 2026", DateUtils.getFormattedSystemTime("MMM dd, yyyy", DateUtils.dateFromString("2026-12-24", "yyyy-MM-dd").getTime()));
	}
}
