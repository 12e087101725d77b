package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.Article;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** WordPress articles, search, detail and comments (issue 15). */
public class WordpressTest extends BackendTest {

	/** The API the list screen loads from v2/wordpress.php, as the other screens get it. */
	private WPArticlesActivity openList() {
		WPArticlesActivity screen = openTab("Wordpress");
		waitUntil(() -> screen.getListAdapter().getCount() > 2);
		return screen;
	}

	private static String string(String name) {
		return RuntimeEnvironment.getApplication().getString(ALCUtils.getResourceId("string", name));
	}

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
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(string("show_more_text"), ((TextView) footer.findViewById(ALCUtils.getResourceId("id", "footer_text"))).getText().toString());
		footer.performClick();
		waitUntil(() -> screen.getListAdapter().getCount() == 6);

		// The right menu: Latest, News, Recipes.
		shadowOf((ListView) screen.findViewById(ALCUtils.getResourceId("id", "right_menu_list"))).performItemClick(2);
		waitUntil(() -> screen.getListAdapter().getCount() == 4);
		assertEquals("Pumpkin soup", ((Article) screen.getListAdapter().getItem(2)).getTitle());

		PlacesTest.clickRow(screen.getListView(), 2);
		assertEquals(WPArticleDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("104", GlobalVariables.getInstance().getSelectedArticle().getGuid());
	}

	@Test
	public void aRestaurantWithoutBlogIsToldSo() {
		loadTheme("1002");
		openTab("Wordpress");
		waitUntil(() -> string("invaild_wp_url").equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchListsHitsOrSaysNone() {
		WPArticlesActivity articles = openList();
		View searchRow = articles.getListAdapter().getView(0, null, articles.getListView());
		searchRow.findViewById(ALCUtils.getResourceId("id", "article_search")).performClick();
		WPArticleSearchActivity search = start(WPArticleSearchActivity.class, shadowOf(articles).getNextStartedActivity());
		EditText field = (EditText) search.findViewById(ALCUtils.getResourceId("id", "article_search"));
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter some value for search", ShadowToast.getTextOfLatestToast());

		field.setText("PUMPKIN SOUP");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) search.findViewById(android.R.id.list);
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("Pumpkin soup", ((Article) list.getAdapter().getItem(0)).getTitle());

		field.setText("sushi");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TextView none = (TextView) search.findViewById(ALCUtils.getResourceId("id", "no_articles"));
		waitUntil(() -> string("no_search_results").equals(none.getText().toString()));
	}

	/** The list screen has loaded the API; the detail of the article in row i of the latest page is opened. */
	private WPArticleDetailActivity openDetail(int row) {
		WPArticlesActivity list = openList();
		PlacesTest.clickRow(list.getListView(), 2 + row);
		return start(WPArticleDetailActivity.class, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void articleDetailPageLinksToCommentsAndGallery() throws Exception {
		WPArticleDetailActivity detail = openDetail(1);
		String page = FileLoader.getFilePath(ALCSettings.ARTICLE_TEMP_HTML);
		waitUntil(() -> page.equals(shadowOf(detail.getWebView()).getLastLoadedUrl()));
		String html = FileLoader.getCacheJSONResponseFileAsString(ALCSettings.ARTICLE_TEMP_HTML);
		assertTrue(html, html.contains("Roast the pumpkin") && html.contains("Comments (4)") && html.contains("Gallery (2)"));

		shadowOf(detail.getWebView()).getWebViewClient().shouldOverrideUrlLoading(detail.getWebView(), "inapp://gallery");
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePagedActivity.class.getName(), gallery.getComponent().getClassName());
		ImagePagedActivity images = Robolectric.buildActivity(ImagePagedActivity.class, gallery).setup().get();
		assertEquals(2, ((ViewPager) images.findViewById(ALCUtils.getResourceId("id", "image_pager"))).getAdapter().getCount());
		shadowOf(detail.getWebView()).getWebViewClient().shouldOverrideUrlLoading(detail.getWebView(), "inapp://comments");
		assertEquals("104", shadowOf(detail).getNextStartedActivity().getStringExtra("ARTICLE_ID_EXTRA"));
	}

	private WPCommentsActivity openComments(String guid) {
		openList();
		return start(WPCommentsActivity.class, new Intent().putExtra("ARTICLE_ID_EXTRA", guid));
	}

	@Test
	public void commentsArePagedAndOpen() {
		WPCommentsActivity screen = openComments("104");
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 4); // three comments and the footer
		list.getAdapter().getView(3, null, list).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 5);

		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(WPCommentDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Ben", detail.getStringExtra(WPCommentsActivity.AUTHOR));
		WPCommentDetailActivity shown = Robolectric.buildActivity(WPCommentDetailActivity.class, detail).setup().get();
		assertEquals("Can I use squash?", ((TextView) shown.findViewById(ALCUtils.getResourceId("id", "comment_detail_body"))).getText().toString());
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
		fill(form, "Zoe", " ", "Great news");
		form.onSubmitClick(null);
		assertEquals(string("add_comments_error"), ShadowToast.getTextOfLatestToast());
		fill(form, "Zoe", "zoe@mail.Example.com", "Great news");
		form.onSubmitClick(null);
		assertEquals(string("add_comments_email_error"), ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.requests("wp/post_comment.php"));

		fill(form, "Zoe", "zoe@example.com", "Great news");
		form.onSubmitClick(null);
		waitUntil(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		shadowOf(comments).receiveResult(add, Activity.RESULT_OK, null);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("Zoe", ((com.belvinor.parse.Comment) list.getAdapter().getItem(0)).getCommentAuthor());
	}

	@Test
	public void aFailedRequestToasts() {
		openComments("999");
		waitUntil(() -> string("server_error").equals(ShadowToast.getTextOfLatestToast()));
	}
}
