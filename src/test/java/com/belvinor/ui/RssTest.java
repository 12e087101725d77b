/*
 * Tests the RSS tab against the backend: category feeds listed below an ad row, switching category
 * from the right menu, pull-to-refresh, opening an item, error toasts, and RssReader reading the
 * feed files in stubs/data/rss directly. The rss field holds the screen opened last by start or
 * openTab, and waitForItems, pull and row all read it, so a screen must be opened first. Adapter
 * position 0 is the ad row, so feed item n sits at position n + 1.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.BackendTest;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.rss.RssFeed;
import com.belvinor.rss.RssItem;
import com.belvinor.rss.RssReader;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.SAXException;

import java.nio.file.Files;
import java.nio.file.Paths;

public class RssTest extends BackendTest {
	private RSSActivity rss;

	/** Opens the RSS tab of restaurant rid's theme, as its slide menu does. */
	private RSSActivity start(String rid) {
		loadTheme(rid);
		return rss = openTab("RSS");
	}

	/** Waits for the list to hold the ad row and this many feed items. */
	private ListAdapter waitForItems(int items) {
		// The count includes the ad row: waitForItems(3) waits for 4 rows.
		waitUntil(() -> rss.getListAdapter() != null && rss.getListAdapter().getCount() == items + 1);
		return rss.getListAdapter();
	}

	/** The pull-to-refresh list; a pull calls the screen's onRefresh with it. */
	private PullToRefreshListView pull() {
		return (PullToRefreshListView) rss.findViewById(ALCUtils.getResourceId("id", "pull_to_refresh_list"));
	}

	private View row(int position) {
		return rss.getListAdapter().getView(position, null, rss.getListView());
	}

	private String text(View row, String id) {
		return ((TextView) row.findViewById(ALCUtils.getResourceId("id", id))).getText().toString();
	}

	private static String feed(String file) throws Exception {
		// Reads a fixture feed from stubs/data/rss, relative to the working directory, decoded as
		// UTF-8.
		return new String(Files.readAllBytes(Paths.get("stubs/data/rss", file)), "UTF-8");
	}

	@Test
	public void rssTabListsTheFirstCategorysItems() {
		start("1001");
		// Item 1 is the first feed item, right after the ad row; it has a thumbnail, while the
		// third item at row 3 has none, so its thumbnail layer is gone.
		ListAdapter items = waitForItems(3);
		assertEquals("Summer menu is here", ((RssItem) items.getItem(1)).getTitle());
		View first = row(1);
		assertEquals("Fresh salads, grilled fish and home-made lemonade.", text(first, "rss_description"));
		assertTrue(text(first, "rss_date").length() > 0);
		assertEquals(View.VISIBLE, first.findViewById(ALCUtils.getResourceId("id", "rss_thumbnail_layer")).getVisibility());
		assertEquals(View.GONE, row(3).findViewById(ALCUtils.getResourceId("id", "rss_thumbnail_layer")).getVisibility());
	}

	@Test
	public void anotherCategoryFromTheRightMenuListsItsItems() {
		start("1001");
		waitForItems(3);
		ListView menu = (ListView) rss.findViewById(ALCUtils.getResourceId("id", "right_menu_list"));
		// Item 1 of the right menu is the second category, which holds two items.
		shadowOf(menu).performItemClick(1);
		waitForItems(2);
		assertEquals("Pumpkin soup", ((RssItem) rss.getListAdapter().getItem(1)).getTitle());
		// A podcast's sound file is no thumbnail.
		assertEquals(View.GONE, row(2).findViewById(ALCUtils.getResourceId("id", "rss_thumbnail_layer")).getVisibility());
	}

	@Test
	public void pullToRefreshAsksTheServerAgain() {
		start("1001");
		waitForItems(3);
		// The request count is taken before the refresh, so the wait below needs a new request and
		// not the one that filled the list.
		int requests = backend.requests("v2/rss_feed.php");
		rss.onRefresh(pull());
		waitUntil(() -> backend.requests("v2/rss_feed.php") > requests);
		waitForItems(3);
	}

	@Test
	public void tappedItemOpensItsLinkInTheRssBrowser() {
		start("1001");
		waitForItems(3);
		ListView list = rss.getListView();
		// Position getHeaderViewsCount() is the ad row; clicking it must start nothing and show no
		// dialog.
		list.performItemClick(row(0), list.getHeaderViewsCount(), 0);
		assertNull("the ad row opens nothing", shadowOf(rss).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		list.performItemClick(row(2), list.getHeaderViewsCount() + 2, 2);
		Intent detail = shadowOf(rss).getNextStartedActivity();
		assertEquals(DetailsWebViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(DetailsWebViewActivity.WebViewType.RSS, detail.getSerializableExtra("webview_type"));
		// The item's link is built from API_URL, with the feed file and the item's guid as query
		// parameters.
		assertEquals(backend.url() + "v2/rss_item.php?feed=news.xml&guid=news-2", detail.getStringExtra("launch_url"));
	}

	@Test
	public void feedThatIsNotRssAndFailedRequestToast() {
		start("1002");
		// Theme 1002's feed is not RSS, which toasts the invaild_rss_feed string, the resource
		// name as spelled.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(rss.getString(ALCUtils.getResourceId("string", "invaild_rss_feed")), ShadowToast.getTextOfLatestToast());
		// Clearing the toast lets the next wait see only the toast from the failed refresh.
		ShadowToast.reset();
		// With the API under "down/", the refresh request fails and server_error is toasted.
		ALCSettings.API_URL = backend.url() + "down/";
		rss.onRefresh(pull());
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(rss.getString(ALCUtils.getResourceId("string", "server_error")), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoriesLoadPastACacheThatNoLongerParsesAndAReplyThatIsNoJSONEndsTheLoading() {
		loadTheme("1001");
		// The cached categories stop after '[' and cannot parse, yet the feed still fills with 3
		// items from the server.
		FileLoader.cacheJSONResponseAsFile("{\"version\": \"3\", \"rss\": [", FileCache.RSS_JSON());
		rss = openTab("RSS");
		waitForItems(3);

		PlacesTest.serveAPageInsteadOfJSON("v2/rss.php");
		EventsTest.pull(pull());
		assertTrue(pull().isRefreshing());
		waitUntil(() -> !pull().isRefreshing());
		// Once the reply that is no JSON ends the refresh, the loading view must be hidden as
		// well.
		assertEquals(View.GONE, rss.findViewById(ALCUtils.getResourceId("id", "loading_view")).getVisibility());
	}

	@Test
	public void readerTakesItemsWithAndWithoutThumbnails() throws Exception {
		RssFeed news = RssReader.read(feed("news.xml"));
		assertEquals(3, news.getRssItems().size());
		assertEquals("{base}images/rss/summer.png", news.getRssItems().get(0).getThumbnail());
		assertEquals("{base}images/rss/jazz.png", news.getRssItems().get(1).getThumbnail());
		RssItem holidays = news.getRssItems().get(2);
		// An item with no image gets an empty thumbnail rather than null, while a missing
		// description stays null and the item's HTML is in getContent.
		assertEquals("", holidays.getThumbnail());
		assertNull(holidays.getDescription());
		assertEquals("<p>Open every day over the holidays, 11 am to 10 pm.</p>", holidays.getContent());
		assertEquals(1796112000000L, holidays.getPubDate().getTime()); // Tue, 01 Dec 2026 08:00:00 +0000

		RssItem soup = RssReader.read(feed("recipes.xml")).getRssItems().get(0);
		assertEquals("", soup.getThumbnail());
		assertEquals("Pumpkin soup", soup.getTitle());
		// An HTML page must make read throw SAXException; the test fails if the page parses.
		try {
			RssReader.read(feed("cafe-blog.html"));
			fail("a web page is no feed");
		} catch (SAXException expected) {
		}
	}
}
