/*
 * Drives the notification history, links, locations, branch detail and guest book screens against
 * the backend that BackendTest provides, opening each screen as a tab of a loaded restaurant
 * theme. Several tests put JSON in the file cache before a screen opens, some of it cut short so
 * it no longer parses, to check that the server's reply still fills the list. Helpers find views
 * by resource name, click list rows past the header row, read what a WebView was given, and point
 * the API at pages that answer with HTML instead of JSON; RssTest reuses the last two. Tests poll
 * with waitUntil until a list reaches its expected count before asserting.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.Restaurant;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Notification history, links, locations and branch detail, guest book (issue 13 and the guest book). */
public class PlacesTest extends BackendTest {

	/** Clicks data row i of a list under the pull-to-refresh header row. */
	static void clickRow(ListView list, int i) {
		// Position and id both shift by one, so data row 0 is list position 1 and row 3 is
		// position 4.
		list.performItemClick(null, i + 1, i + 1);
	}

	/**
	 * Looks a view up by its resource name through ALCUtils.getResourceId, so ids are passed as
	 * strings such as "no_push_notif".
	 */
	private static View view(Activity screen, String id) {
		return screen.findViewById(ALCUtils.getResourceId("id", id));
	}

	/**
	 * Reads the text of a TextView inside a list row, found by the child's resource name; the cast
	 * fails if that id is not a TextView.
	 */
	private static String text(View row, String id) {
		return ((TextView) row.findViewById(ALCUtils.getResourceId("id", id))).getText().toString();
	}

	/** Answers these paths of the API with a web page, as a server under maintenance does, and points the app at it. */
	static void serveAPageInsteadOfJSON(String... paths) {
		for (String path : paths) {
			// Each path is answered under a "maintenance/" prefix, so the normal handlers for the
			// same path stay registered and are only bypassed while API_URL points here.
			backend.on("maintenance/" + path, request -> "<html><body>Down for maintenance</body></html>");
		}
		// API_URL is a static setting, so every later request in the test goes under the prefix,
		// not only the paths given.
		ALCSettings.API_URL = backend.url() + "maintenance/";
	}

	/** The page a web view shows: loadData's text is read as a URL, which a '#' ends; loadDataWithBaseURL's is whole. */
	private static String shownPage(WebView web) {
		// A page given through loadDataWithBaseURL is read first; loadData's text is used only
		// when no such call was made.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		// split keeps the text before the first '#': for "<p>a</p>#b" the result is "<p>a</p>",
		// and text with no '#' comes back whole.
		return page != null ? page.data : shadowOf(web).getLastLoadData().data.split("#")[0];
	}

	@Test
	public void notificationHistoryIsListedAndPushTogglesOnAndOff() {
		// Turned off before the screen is built, so the screen is created as the non-demo app.
		ALCSettings.IS_DEMO_APP = false;
		NotificationHistoryActivity screen = openTab("Notification");
		// The default theme's history holds two notifications, and the first row's message is
		// checked.
		waitUntil(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 2);
		assertEquals("Live jazz this Friday from 8pm.", text(screen.getListAdapter().getView(0, null, screen.getListView()), "notification_message"));

		// Each push button disables itself and enables the other, and the subscription flag
		// follows the last click, so off then on ends subscribed.
		screen.getPushOffButton().performClick();
		assertFalse(screen.getPushOffButton().isEnabled());
		assertTrue(screen.getPushOnButton().isEnabled());
		assertFalse(screen.isAppSubscribedToPushNotification());
		screen.getPushOnButton().performClick();
		assertFalse(screen.getPushOnButton().isEnabled());
		assertTrue(screen.isAppSubscribedToPushNotification());
	}

	@Test
	public void noNotificationsShowTheImageUntilANewerListArrives() {
		// Theme 1002's notification list is empty, which makes no_push_notif visible.
		loadTheme("1002");
		NotificationHistoryActivity empty = openTab("Notification");
		waitUntil(() -> view(empty, "no_push_notif").getVisibility() == View.VISIBLE);

		// A cached empty list shows the image at once; the server's newer list replaces it and the image goes.
		loadTheme("1001");
		FileLoader.cacheJSONResponseAsFile("{\"version\": \"1\", \"notifications\": []}", FileCache.NOTIFICATION_JSON());
		NotificationHistoryActivity screen = openTab("Notification");
		waitUntil(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 2);
		// Once the server's two rows are in, the image must be GONE, not just invisible.
		assertEquals(View.GONE, view(screen, "no_push_notif").getVisibility());
	}

	@Test
	public void listsLoadPastACacheThatNoLongerParsesAndAPullEndsOnAReplyThatIsNoJSON() {
		loadTheme();
		// Both caches stop right after an opening '[', so they cannot parse; the lists must still
		// reach the server's 4 links and 2 notifications.
		FileLoader.cacheJSONResponseAsFile("{\"version\": \"2\", \"links\": [", FileCache.LINKS_JSON());
		FileLoader.cacheJSONResponseAsFile("{\"version\": \"2\", \"notifications\": [", FileCache.NOTIFICATION_JSON());
		LinksActivity links = openTab("Links");
		NotificationHistoryActivity notifications = openTab("Notification");
		waitUntil(() -> links.getListAdapter() != null && links.getListAdapter().getCount() == 4);
		waitUntil(() -> notifications.getListAdapter() != null && notifications.getListAdapter().getCount() == 2);

		serveAPageInsteadOfJSON("v2/links.php", "v2/notification_history.php");
		for (BaseListActivity screen : new BaseListActivity[] { links, notifications }) {
			// Each pull must start a refresh, and the second wait holds only if the reply that is
			// no JSON still ends that refresh.
			EventsTest.pull(screen.getPullToRefreshListView());
			assertTrue(screen.getPullToRefreshListView().isRefreshing());
			waitUntil(() -> !screen.getPullToRefreshListView().isRefreshing());
		}
		// The failed refresh keeps the 4 links already shown instead of emptying the list.
		assertEquals(4, links.getListAdapter().getCount());
	}

	@Test
	public void eachLinkTypeOpensItsScreen() {
		LinksActivity screen = openTab("Links");
		waitUntil(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 4);
		ListView list = screen.getListView();

		// Row 0 is a web link: it opens DetailsWebViewActivity with its URL as launch_url and
		// launch_type 2.
		clickRow(list, 0);
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailsWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://harbourgrill.test/", web.getStringExtra("launch_url"));
		assertEquals(2, web.getIntExtra("launch_type", 0));

		// Row 1 is an email link, sent as a chooser that wraps the email intent with the address
		// in EXTRA_EMAIL.
		clickRow(list, 1);
		Intent email = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, email.getAction());
		assertEquals("hello@harbourgrill.test", ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Row 2 starts no screen but shows an alert dialog.
		clickRow(list, 2);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		// Row 3 is an address, opened in BasicMapActivity with type "Links" and the address under
		// LinksActivity.ADDRESS.
		clickRow(list, 3);
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(BasicMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Links", map.getStringExtra("type"));
		assertEquals("12 Harbour Street, Wellington", map.getStringExtra(LinksActivity.ADDRESS));
	}

	/**
	 * Builds "name distance;" for every adapter item in order, e.g. "Auckland 493.7 Km;", so one
	 * string checks both the order and each distance text; with no distance, the name is followed
	 * by a lone space.
	 */
	private static String branchNames(LocationActivity screen) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
			Restaurant branch = (Restaurant) screen.getListAdapter().getItem(i);
			names.append(branch.getBranchName()).append(' ').append(branch.getDistanceWithUnit()).append(';');
		}
		return names.toString();
	}

	@Test
	public void branchesAreSortedByDistanceFromTheDevice() {
		// The device is placed at the Oriental Bay branch, with location permission granted and
		// GPS enabled, so that branch reads 0.0 Km and the others follow by distance from it.
		Location bay = new Location(LocationManager.GPS_PROVIDER);
		bay.setLatitude(-41.2912);
		bay.setLongitude(174.7925);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(bay);
		LocationActivity screen = openTab("Location");
		waitUntil(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 3);
		assertEquals("Oriental Bay 0.0 Km;Harbour Street 1.5 Km;Auckland 493.7 Km;", branchNames(screen));
		assertEquals(4, screen.getMapView().getMap().toString().split("\n").length); // the camera, then 3 markers
	}

	@Test
	public void withoutALocationBranchesKeepTheirOrderAndTheMapSwitches() {
		LocationActivity screen = openTab("Location");
		waitUntil(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 3);
		// With no device location, the distances are empty and the branches stay in the server's
		// order, not the sorted order of the test above.
		assertEquals("Harbour Street ;Auckland ;Oriental Bay ;", branchNames(screen));

		// The second right header button shows the map frame and stores "map.state" as the current
		// location state; the third brings the list back and hides the map.
		screen.getHeaderRightBtn2(40, 37).performClick();
		assertEquals(View.VISIBLE, screen.mMapFrame.getVisibility());
		assertEquals("map.state", GlobalVariables.getInstance().getCurrentLocationState());
		screen.getHeaderRightBtn3(40, 37).performClick();
		assertEquals(View.VISIBLE, screen.mListFrame.getVisibility());
		assertEquals(View.GONE, screen.mMapFrame.getVisibility());
	}

	/**
	 * Clicks a row, checks that the branch detail screen was started, and builds that screen from
	 * the same intent, so the detail shows the branch data the intent carries.
	 */
	private static LocationDetailActivity branchDetail(LocationActivity list, int row) {
		clickRow(list.getListView(), row);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(LocationDetailActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LocationDetailActivity.class, next).setup().get();
	}

	@Test
	public void branchDetailShowsItsContactsAndDirections() {
		LocationActivity list = openTab("Location");
		waitUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 3);
		LocationDetailActivity detail = branchDetail(list, 0);
		// Opening hours are HTML in a WebView, styled inline with the theme's background and
		// description font colours just before the hours text.
		assertTrue(shownPage((WebView) view(detail, "hours_txt"))
				.contains("background:" + ALCUtils.getColorString(ALCSettings.BG_COLOR) + ";color:" + ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR) + "'>Mon-Sun"));
		view(detail, "btn_email").performClick();
		Intent email = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("harbour@harbourgrill.test", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// The Auckland branch has a phone number but no email or hours, so those two views are
		// hidden.
		detail = branchDetail(list, 1);
		assertEquals("Auckland", ((TextView) view(detail, "bname")).getText().toString());
		assertEquals(View.GONE, view(detail, "btn_email").getVisibility());
		assertEquals(View.VISIBLE, view(detail, "btn_phone").getVisibility());
		assertEquals(View.GONE, view(detail, "hours_txt").getVisibility());
		view(detail, "btn_direction").performClick();
		Intent directions = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The directions URL leaves the start address empty and gives the branch's latitude and
		// longitude as the destination.
		assertEquals("http://maps.google.com/maps?saddr=&daddr=-36.8439,174.7669", directions.getDataString());
	}

	@Test
	public void branchesThatArriveWhileTheDetailIsOpenReplaceTheOldMarkers() {
		loadTheme();
		// The one cached branch, "Old Quay", is what the screen shows first; the server's three
		// branches replace it.
		FileLoader.cacheJSONResponseAsFile("{\"version\": \"2\", \"branches\": [{\"name\": \"Old Quay\", \"latitude\": -41.28, \"longitude\": 174.77}]}", FileCache.CONTACTS_JSON());
		Intent tab = new Intent().putExtras(NavigationUtils.getCommonBundle(NavigationUtils.getRequiredTab("Location")));
		ActivityController<LocationActivity> controller;
		synchronized (backend) { // the branches reply waits until the screen is paused
			controller = Robolectric.buildActivity(LocationActivity.class, tab).setup().pause();
		}
		LocationActivity screen = controller.get();
		waitUntil(() -> screen.getListAdapter().getCount() == 3);
		// Four lines rather than five show that the cached branch's marker did not survive the
		// update made while the screen was paused.
		controller.resume();
		String map = screen.getMapView().getMap().toString();
		assertEquals(map, 4, map.split("\n").length); // the camera, then the 3 new markers
	}

	@Test
	public void draggingTheBranchMapPansItInsteadOfScrollingThePage() {
		RuntimeEnvironment.setQualifiers("+land"); // a page taller than the screen
		LocationActivity list = openTab("Location");
		waitUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 3);
		LocationDetailActivity detail = branchDetail(list, 0);
		View map = view(detail, "mapview");
		map.setClickable(true); // the map takes the touches it is given
		ScrollView page = (ScrollView) view(detail, "scroll_view");
		// The touch goes down 100 px below the map's top edge, moves up by 2, 60 and 120 px, and
		// lifts; every event goes to the ScrollView, so the ScrollView decides whether to take the
		// gesture.
		long t = SystemClock.uptimeMillis();
		int y = map.getTop() + 100;
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 2 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 120 }, { MotionEvent.ACTION_UP, 120 } }) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, y - move[1], 0));
		}
		// The page still has room to scroll down, yet its scroll stays at 0, so the 120 px drag
		// went to the map and not to the page.
		assertTrue(page.canScrollVertically(1));
		assertEquals(0, page.getScrollY());
	}

	@Test
	public void guestBookListsTheRestaurantsEntries() {
		GuestbookActivity screen = openTab("Guest Book");
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Only the adapter's arrival is waited for, so both entries must already be in it, with
		// "Anna" as the first author.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Anna", text(list.getAdapter().getView(0, null, list), "comment_author"));
	}
}
