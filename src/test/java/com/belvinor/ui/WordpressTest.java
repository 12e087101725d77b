/*
 * Drives the app's WordPress screens under Robolectric against the test backend: the article list
 * with paging and a category menu, search, article detail with its gallery and comments links, the
 * paged comments list with pull-to-refresh, and the add-comment form. The list screen loads the
 * API description, so every test opens the "Wordpress" tab first (openList or openTab), and later
 * screens are built straight from an Intent with start. Counts of backend requests show whether a
 * screen asked the server once, again or not at all, and tests call drainReplies before asserting
 * that nothing more changed. Tests that edit the stored blog data undo the edit in a finally block
 * so later tests see it unchanged.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.Article;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** WordPress articles, search, detail and comments (issue 15). */
public class WordpressTest extends BackendTest {

	/** The API the list screen loads from v2/wordpress.php, as the other screens get it. */
	private WPArticlesActivity openList() {
		WPArticlesActivity screen = openTab("Wordpress");
		// The adapter already holds two placeholder rows (search bar and ad) before any article
		// arrives, so a count above 2 means at least one article has loaded.
		waitUntil(() -> screen.getListAdapter().getCount() > 2);
		return screen;
	}

	/**
	 * Looks a string resource up by its name, so assertions compare with the app's own text
	 * instead of a copy of it.
	 */
	private static String string(String name) {
		return RuntimeEnvironment.getApplication().getString(ALCUtils.getResourceId("string", name));
	}

	/**
	 * setClass gives a target to bare intents such as the one openComments builds; setup() then
	 * creates, starts and resumes the activity so its views exist.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	@Test
	public void latestArticlesLoadMoreAndACategory() {
		WPArticlesActivity screen = openList();
		// Two placeholder rows (search bar, ad) then the first page of three.
		assertEquals(5, screen.getListAdapter().getCount());
		assertEquals("Winter opening hours", ((Article) screen.getListAdapter().getItem(2)).getTitle());
		ListView list = screen.getListView();
		// The ListView's adapter wraps the screen's adapter with the footer view, so its last row
		// is the "show more" footer and not an article; a null convertView makes getView build a
		// fresh view.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(string("show_more_text"), ((TextView) footer.findViewById(ALCUtils.getResourceId("id", "footer_text"))).getText().toString());
		footer.performClick();
		// The second page holds one more article: 2 placeholders + 4 articles = 6.
		waitUntil(() -> screen.getListAdapter().getCount() == 6);

		// The right menu: Latest, News, Recipes.
		shadowOf((ListView) screen.findViewById(ALCUtils.getResourceId("id", "right_menu_list"))).performItemClick(2);
		// Choosing the category replaces the rows: 2 placeholders + 2 recipe articles = 4.
		waitUntil(() -> screen.getListAdapter().getCount() == 4);
		assertEquals("Pumpkin soup", ((Article) screen.getListAdapter().getItem(2)).getTitle());

		// Row 2 is the first article after the two placeholders; the click stores it in
		// GlobalVariables before the detail screen starts, which is why its guid can be read
		// there.
		PlacesTest.clickRow(screen.getListView(), 2);
		assertEquals(WPArticleDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("104", GlobalVariables.getInstance().getSelectedArticle().getGuid());
	}

	@Test
	public void aRestaurantWithoutBlogIsToldSo() {
		// With theme 1002 loaded, opening the tab ends in the invaild_wp_url toast instead of a
		// list.
		loadTheme("1002");
		openTab("Wordpress");
		waitUntil(() -> string("invaild_wp_url").equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unreadableCachedFilesGiveWayToTheServersReplies() {
		loadTheme();
		// Both cached files were cut short; the list still loads from the server.
		FileLoader.cacheJSONResponseAsFile("{\"server\":", FileCache.WPAPI_JSON());
		FileLoader.cacheJSONResponseAsFile("{\"error\":", FileCache.ARTICLE_XML());
		// openList waits for more than two rows, so it passes only if the server's replies took
		// the place of both cut-short files.
		openList();
	}

	@Test
	public void anErrorOnTheLatestArticlesIsToldAndNotAskedAgain() throws Exception {
		loadTheme();
		// The cached API names, for the latest articles, a category that the blog no longer has.
		FileLoader.cacheJSONResponseAsFile("{\"server\":\"" + backend.url() + "wp/\",\"latest\":\"articles.php?rid=1001&cat=11&page=%d\"}", FileCache.WPAPI_JSON());
		// Baseline taken before the tab opens, so the assertion below counts only this screen's
		// requests.
		int asked = backend.requests("wp/articles.php");
		openTab("Wordpress");
		waitUntil(() -> "Category not found".equals(ShadowToast.getTextOfLatestToast()));
		drainReplies();
		// Exactly one request: after the error toast the screen did not ask for the page again.
		assertEquals(asked + 1, backend.requests("wp/articles.php"));
	}

	@Test
	public void searchListsHitsOrSaysNone() {
		WPArticlesActivity articles = openList();
		// Row 0 is the search-bar placeholder; its search view starts the search screen.
		View searchRow = articles.getListAdapter().getView(0, null, articles.getListView());
		searchRow.findViewById(ALCUtils.getResourceId("id", "article_search")).performClick();
		WPArticleSearchActivity search = start(WPArticleSearchActivity.class, shadowOf(articles).getNextStartedActivity());
		EditText field = (EditText) search.findViewById(ALCUtils.getResourceId("id", "article_search"));
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty field is refused on the spot with a toast, before any request.
		assertEquals("Please enter some value for search", ShadowToast.getTextOfLatestToast());

		// An upper-case query is expected to find the title written in lower case.
		field.setText("PUMPKIN SOUP");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) search.findViewById(android.R.id.list);
		// The result list turns visible only once a reply has been shown.
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("Pumpkin soup", ((Article) list.getAdapter().getItem(0)).getTitle());

		field.setText("sushi");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The earlier hits are gone at once, and the list is told so: its count, which its next layout checks, is its adapter's.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		TextView none = (TextView) search.findViewById(ALCUtils.getResourceId("id", "no_articles"));
		// The no_articles view carries the no-results text for a search with no hits.
		waitUntil(() -> string("no_search_results").equals(none.getText().toString()));

		// Four hits make two pages; a "show more" that finds no network is offered again.
		field.setText("e");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// 3 hits on the first page + the footer = 4 rows, so row 3 below is the footer.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		View footer = list.getAdapter().getView(3, null, list);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		footer.performClick();
		// The network is restored right after the click: the no-network toast shows the check ran
		// during the click, and the second click must then find the network.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		waitUntil(() -> string("no_network").equals(ShadowToast.getTextOfLatestToast()));
		footer.performClick();
		// The second page adds the fourth hit: 4 hits + footer = 5.
		waitUntil(() -> list.getAdapter().getCount() == 5);
	}

	/** The list screen has loaded the API; the detail of the article in row i of the latest page is opened. */
	private WPArticleDetailActivity openDetail(int row) {
		WPArticlesActivity list = openList();
		// 2 + row skips the search-bar and ad placeholders.
		PlacesTest.clickRow(list.getListView(), 2 + row);
		return start(WPArticleDetailActivity.class, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void articleDetailPageLinksToCommentsAndGallery() throws Exception {
		WPArticleDetailActivity detail = openDetail(1);
		String page = FileLoader.getFilePath(ALCSettings.ARTICLE_TEMP_HTML);
		// The detail writes the article's HTML to ARTICLE_TEMP_HTML and loads that file in the
		// WebView, so once the file's path is the last loaded URL the file can be read.
		waitUntil(() -> page.equals(shadowOf(detail.getWebView()).getLastLoadedUrl()));
		String html = FileLoader.getCacheJSONResponseFileAsString(ALCSettings.ARTICLE_TEMP_HTML);
		// The counts in the page (4 comments, 2 images) match what the comments and gallery
		// screens below show.
		assertTrue(html, html.contains("Roast the pumpkin") && html.contains("Comments (4)") && html.contains("Gallery (2)"));

		shadowOf(detail.getWebView()).getWebViewClient().shouldOverrideUrlLoading(detail.getWebView(), "inapp://gallery");
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePagedActivity.class.getName(), gallery.getComponent().getClassName());
		ImagePagedActivity images = Robolectric.buildActivity(ImagePagedActivity.class, gallery).setup().get();
		assertEquals(2, ((ViewPager) images.findViewById(ALCUtils.getResourceId("id", "image_pager"))).getAdapter().getCount());
		shadowOf(detail.getWebView()).getWebViewClient().shouldOverrideUrlLoading(detail.getWebView(), "inapp://comments");
		// The comments link passes the article's guid under ARTICLE_ID_EXTRA, as openComments
		// does.
		assertEquals("104", shadowOf(detail).getNextStartedActivity().getStringExtra("ARTICLE_ID_EXTRA"));
	}

	private WPCommentsActivity openComments(String guid) {
		// The comments screen needs the API that the list screen loads, so the list is opened
		// first.
		openList();
		return start(WPCommentsActivity.class, new Intent().putExtra("ARTICLE_ID_EXTRA", guid));
	}

	@Test
	public void commentsArePagedAndOpen() {
		WPCommentsActivity screen = openComments("104");
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 4); // three comments and the footer
		// Row 3 is the footer; its click loads the fourth comment.
		list.getAdapter().getView(3, null, list).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 5);

		// Position 1 is the second comment; a null view is enough for the click listener.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(WPCommentDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Ben", detail.getStringExtra(WPCommentsActivity.AUTHOR));
		WPCommentDetailActivity shown = Robolectric.buildActivity(WPCommentDetailActivity.class, detail).setup().get();
		assertEquals("Can I use squash?", ((TextView) shown.findViewById(ALCUtils.getResourceId("id", "comment_detail_body"))).getText().toString());
	}

	/** The comments of article i of the blog in stubs/data/wordpress.json (0: 105, 1: 104, 2: 103, 3: 102). */
	private static ArrayNode storedComments(int article) {
		// at() follows a JSON Pointer; a path that isn't there gives a MissingNode and this cast
		// throws. The ArrayNode is the backend's own node, so changing it changes what the server
		// answers.
		return (ArrayNode) backend.data("wordpress").at("/1001/articles/" + article + "/comments");
	}

	/** Pulls the list down from its top and waits until the page that this asks for is in. */
	private void pullToRefresh(ListView list) throws Exception {
		// Baseline so that exactly one new comments request is waited for.
		int asked = backend.requests("wp/comments.php");
		// A touch down at y 10 and up at y 400, both timestamped 0, drags the list downward from
		// its top.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
		waitUntil(() -> backend.requests("wp/comments.php") == asked + 1);
		drainReplies();
	}

	/** The add-comment button opens its form: no page is left loading. */
	private static void assertAddCommentOpens(WPCommentsActivity screen) {
		screen.getHeaderRightBtn1(49, 38).performClick();
		Intent add = shadowOf(screen).getNextStartedActivity();
		// A missing intent becomes null here, so the assertion fails with a message instead of a
		// NullPointerException.
		assertEquals(WPAddCommentActivity.class.getName(), add == null ? null : add.getComponent().getClassName());
	}

	@Test
	public void refreshesEndWhetherTheCommentsAreNoneOrUnreadable() throws Exception {
		WPCommentsActivity none = openComments("103");
		ListView list = (ListView) none.findViewById(android.R.id.list);
		waitUntil(() -> none.findViewById(ALCUtils.getResourceId("id", "no_articles")).getVisibility() == View.VISIBLE);
		pullToRefresh(list);
		// pullToRefresh waits for exactly one new request, so the second pull passes only if the
		// first refresh ended and a new one could start.
		pullToRefresh(list);

		// A comment of article 102 that is not a comment object: its page can't be read.
		storedComments(3).add("?");
		try {
			// Built straight from an intent: the API was already loaded by openComments earlier in
			// this test.
			WPCommentsActivity unreadable = start(WPCommentsActivity.class, new Intent().putExtra("ARTICLE_ID_EXTRA", "102"));
			waitUntil(() -> string("wp_article_format_error").equals(ShadowToast.getTextOfLatestToast()));
			// The loading view must be hidden after the format error, not left spinning.
			assertEquals(View.GONE, unreadable.findViewById(ALCUtils.getResourceId("id", "loading_view")).getVisibility());
			assertAddCommentOpens(unreadable);
			ListView unreadableList = (ListView) unreadable.findViewById(android.R.id.list);
			pullToRefresh(unreadableList);
			pullToRefresh(unreadableList);
		} finally {
			// removeAll empties the whole array, which undoes the add only while article 102 has
			// no stored comments of its own.
			storedComments(3).removeAll();
		}
	}

	@Test
	public void aFailedOrEmptyShowMorePageLeavesTheScreenUsable() throws Exception {
		WPCommentsActivity screen = openComments("104");
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// 3 comments on the first page + the footer = 4 rows.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		View footer = list.getAdapter().getView(3, null, list);
		TextView footerText = (TextView) footer.findViewById(ALCUtils.getResourceId("id", "footer_text"));
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		footer.performClick();
		waitUntil(() -> string("no_network").equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// After the failed click the footer offers "show more" again, as the next click needs.
		assertEquals(string("show_more_text"), footerText.getText().toString());

		// The fourth comment is deleted meanwhile, so the second page comes back empty.
		JsonNode fourth = storedComments(1).remove(3);
		try {
			int asked = backend.requests("wp/comments.php");
			footer.performClick();
			waitUntil(() -> backend.requests("wp/comments.php") == asked + 1);
			drainReplies();
			// The empty second page adds no row; the footer stays.
			assertEquals(4, list.getAdapter().getCount());
			assertAddCommentOpens(screen);
		} finally {
			// Put back at index 3 so the stored order is as before.
			storedComments(1).insert(3, fourth);
		}
	}

	private static void fill(Activity form, String name, String email, String text) {
		((EditText) form.findViewById(ALCUtils.getResourceId("id", "comm_author_name"))).setText(name);
		((EditText) form.findViewById(ALCUtils.getResourceId("id", "comm_author_email"))).setText(email);
		((EditText) form.findViewById(ALCUtils.getResourceId("id", "comment_content"))).setText(text);
	}

	@Test
	public void aCommentIsCheckedPostedAndListed() {
		WPCommentsActivity comments = openComments("105");
		ListView list = (ListView) comments.findViewById(android.R.id.list);
		waitUntil(() -> comments.findViewById(ALCUtils.getResourceId("id", "no_articles")).getVisibility() == View.VISIBLE);
		comments.getHeaderRightBtn1(49, 38).performClick();
		Intent add = shadowOf(comments).getNextStartedActivity();
		WPAddCommentActivity form = start(WPAddCommentActivity.class, add);
		// A blank email gives the general add_comments_error, not the email-format one.
		fill(form, "Zoe", " ", "Great news");
		form.onSubmitClick(null);
		assertEquals(string("add_comments_error"), ShadowToast.getTextOfLatestToast());
		// A domain without a dot fails the email check.
		fill(form, "Zoe", "zoe@example", "Great news");
		form.onSubmitClick(null);
		assertEquals(string("add_comments_email_error"), ShadowToast.getTextOfLatestToast());
		// Neither refused form sent anything to the server.
		assertEquals(0, backend.requests("wp/post_comment.php"));

		// A domain of several parts, with capitals, digits and a hyphen.
		fill(form, "Zoe", "zoe@mail.Harbour-Grill2.co.uk", "Great news");
		form.onSubmitClick(null);
		waitUntil(form::isFinishing);
		// The form reports RESULT_OK only after the server accepted the post.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		// The two activities were built separately, so the form's result is handed to the comments
		// screen by hand; that result makes it load the comments again.
		shadowOf(comments).receiveResult(add, Activity.RESULT_OK, null);
		// Article 105 had no comments; now it lists two rows, with the new comment first.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("Zoe", ((com.belvinor.parse.Comment) list.getAdapter().getItem(0)).getCommentAuthor());
	}

	@Test
	public void aCommentTheServerRefusesIsNotTakenAsPosted() throws Exception {
		openList();
		// An article without an id: the server answers an error with its reason.
		WPAddCommentActivity form = start(WPAddCommentActivity.class, new Intent().putExtra("ARTICLE_ID_EXTRA", ""));
		fill(form, "Zoe", "zoe@example.com", "Great news");
		form.onSubmitClick(null);
		// The toast carries the server's own error text.
		waitUntil(() -> "Missing aid".equals(ShadowToast.getTextOfLatestToast()));
		drainReplies();
		assertFalse(form.isFinishing());
		// The form sets no result on a refusal, so it keeps the default RESULT_CANCELED and stays
		// open.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
	}

	@Test
	public void aFailedRequestToasts() {
		// An article id with no stored data makes the request fail and shows server_error.
		openComments("999");
		waitUntil(() -> string("server_error").equals(ShadowToast.getTextOfLatestToast()));
	}
}
