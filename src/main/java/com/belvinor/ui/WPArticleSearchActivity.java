/*
 * Lets the user type a query, fetches paged search results over HTTP and opens a tapped article in
 * WPArticleDetailActivity. Pressing the keyboard's search action runs performSearch, which resets
 * paging and requests page 1. SearchedArticlesHandler parses each reply, and
 * updateSearchArticlesList appends the articles and sets the list footer. While the footer reads
 * "show more", tapping it requests the next page. The paging counters, isArticlesLoading,
 * mSearchQuery and mArticlesInfo are shared between the UI thread callbacks and the handler.
 * setupViews must run first, because the search code relies on the views and adapter it creates.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Article;
import com.belvinor.parse.ArticlesInfo;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.ui.adapter.ArticlesAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This Activity is responsible for Article search functionality
 * 
 */
@SuppressLint("HandlerLeak")
public class WPArticleSearchActivity extends FragmentActivity {

	private final String LOGID = WPArticleSearchActivity.class.getSimpleName();
	private AlertUtils mAlertUtils;
	private Context mContext;

	// views
	private EditText searchField;
	private ListView mArticleListView;
	private View mSearchMainLayout;
	private View mFooterView;
	private LinearLayout mMainLayout;
	private ImageButton clearButton;
	private ImageButton cancelButton;
	private TextView noResults;

	// others
	private HttpConnection mHttpConnection;
	/**
	 * Footer states passed to setArticleListFooterStatus.
	 */
	public static final int LOAD_MORE_ARTICLES = 0;
	public static final int LOADING_ARTICLES = 1;
	public static final int NO_MORE_ARTICLES = 2;
	private ArticlesInfo mArticlesInfo;
	private ProgressBar mArticleLoadingSpinner;
	private TextView mArticleLoadingText;
	/**
	 * Backs the adapter, which is given this same list, so changes show after
	 * notifyDataSetChanged.
	 */
	private List<Article> mSearchResultArticleList;
	/**
	 * Set true when a request starts and checked by the footer click, so a second "show more" is
	 * ignored while a page is in flight.
	 */
	private boolean isArticlesLoading = false;
	private ArticlesAdapter mSearchResultsArticleAdapter;
	/**
	 * Once a page has loaded, holds the next page to request. It starts at 1 and performSearch
	 * resets it to 1.
	 */
	private int searchArticlesCurrentPage = 1;
	private int searchArticlesTotalPages = 0;
	private String mSearchAPI = "";
	/**
	 * The last submitted query, kept apart from the text field so "show more" fetches the same
	 * query even if the field was edited after the search.
	 */
	private String mSearchQuery = "";
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate");
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(ALCUtils.getResourceId("layout", "activity_wparticle_search"));
		mContext = this;
		mAlertUtils = new AlertUtils(this);
		// Null if the intent carries no "search_api" extra. performSearch then shows a toast
		// instead of searching.
		mSearchAPI = this.getIntent().getStringExtra("search_api");
		setupViews();
	}

	private void setupViews() {
		mMainLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "main_layout"));
		loadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));
		mArticleListView = (ListView) findViewById(android.R.id.list);
		mSearchResultArticleList = new ArrayList<Article>();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Footer
		mFooterView = inflater.inflate(ALCUtils.getResourceId("layout", "list_footer"), null, false);
		// Added before setAdapter is called in setAdapterToSearchResultArticleList, which older
		// ListView versions require for footers.
		mArticleListView.addFooterView(mFooterView, null, true);
		// No Results

		noResults = (TextView) findViewById(ALCUtils.getResourceId("id", "no_articles"));
		noResults.setText(this.getResources().getString(ALCUtils.getResourceId("string", "no_results")));
		noResults.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		noResults.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

		// Search related stuff
		clearButton = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_clear"));
		cancelButton = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_cancel"));
		mSearchMainLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "search_main_layout"));
		mSearchMainLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());
		mSearchMainLayout.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		searchField = (EditText) findViewById(ALCUtils.getResourceId("id", "article_search"));
		searchField.addTextChangedListener(new SearchFieldWatcher());
		searchField.setOnEditorActionListener(new SoftKeyListener());

		mArticleLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
		mArticleLoadingSpinner.setVisibility(View.GONE);
		mArticleLoadingText = (TextView) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
		mArticleLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mFooterView.setOnClickListener(new OnViewClickListener());

		mArticleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// getAdapter() returns the ListView's own adapter, which wraps the footer, so the
				// position maps onto a row. The article is handed over through the GlobalVariables
				// singleton rather than the intent.
				GlobalVariables.getInstance().setSelectedArticle((Article) adapter.getAdapter().getItem(position));
				Intent wpArticleDetailIntent = new Intent(WPArticleSearchActivity.this, WPArticleDetailActivity.class);
				wpArticleDetailIntent.putExtra("tab_name", WPArticleSearchActivity.this.getIntent().getStringExtra("tab_name"));
				WPArticleSearchActivity.this.startActivity(wpArticleDetailIntent);

			}
		});
		// Runs last in setupViews, after the search field has been found and given its listeners.
		showSoftKeyboard();
		setAdapterToSearchResultArticleList();
	}

	private void setAdapterToSearchResultArticleList() {
		ALCUtils.debugLog(LOGID, "setAdapterToSearchResultArticleList()");
		mSearchResultsArticleAdapter = new ArticlesAdapter(this);
		mSearchResultsArticleAdapter.setListData(mSearchResultArticleList);
		// The adapter type value is passed to ArticlesAdapter exactly as written.
		mSearchResultsArticleAdapter.setAdapterType(291);
		mArticleListView.setAdapter(mSearchResultsArticleAdapter);
	}

	/**
	 * Checks run in order: a missing API, then the connection, then a blank trimmed query. Each
	 * failure shows its own toast and sends no request.
	 */
	private void performSearch() {
		hideSoftKeyboard();
		if (mSearchAPI != null) {
			if (ALCUtils.checkConnection(mContext)) {
				mSearchQuery = searchField.getText().toString().trim();
				if (mSearchQuery.length() > 0) {
					showInitialArticleLoadingView(true);
					// Paging and the shown list are reset before the request, so pages from an
					// earlier query never mix with the new results.
					searchArticlesCurrentPage = 1;
					searchArticlesTotalPages = 0;
					mSearchResultArticleList.clear();
					mSearchResultsArticleAdapter.notifyDataSetChanged();
					requestToGetSearchedArticles(mSearchQuery, searchArticlesCurrentPage);
				} else {
					mAlertUtils.showToast("Please enter some value for search");
				}
			} else {
				mAlertUtils.showToast(2);
			}
		} else {
			mAlertUtils.showToast("No results found. Try different keyword.");
		}
	}

	/**
	 * Builds a new HttpConnection with a fresh handler for each request. The reply reaches
	 * SearchedArticlesHandler on the thread that created it.
	 */
	private void requestToGetSearchedArticles(String query, int pageNum) {
		ALCUtils.debugLog(LOGID, "requestToGetSearchedArticles() ");
		isArticlesLoading = true;
		mHttpConnection = new HttpConnection(new SearchedArticlesHandler(), getApplicationContext());
		// The search API from the intent is used as a format pattern, filled with the URL-encoded
		// query first and the page number second. For example, a pattern holding "%s" and "%d" with
		// query "pumpkin soup" and page 2 requests that pattern with "pumpkin+soup" and 2 put in.
		mHttpConnection.get(String.format(mSearchAPI, ALCUtils.toURLEncoder(query), pageNum));
	}

	/**
	 * Needs mArticlesInfo from the latest reply. The total page count comes from that reply and
	 * overwrites the stored one.
	 */
	private void updateSearchArticlesList() {
		ALCUtils.debugLog(LOGID, "updateSearchArticlesList()");
		searchArticlesTotalPages = mArticlesInfo.getMaximumNoPages();
		if (mSearchResultArticleList != null && mArticlesInfo.getArticleList().size() > 0) {
			for (Article article : mArticlesInfo.getArticleList()) {
				mSearchResultArticleList.add(article);
			}

			mSearchResultsArticleAdapter.notifyDataSetChanged();
			isArticlesLoading = false;

			// Load more articles footer check
			if (searchArticlesTotalPages > searchArticlesCurrentPage) {
				searchArticlesCurrentPage++;
				setArticleListFooterStatus(LOAD_MORE_ARTICLES);
			} else if (searchArticlesTotalPages == searchArticlesCurrentPage) {
				setArticleListFooterStatus(NO_MORE_ARTICLES);
			}
		} else if (mSearchResultsArticleAdapter.getCount() == 0) {
			setArticleListFooterStatus(NO_MORE_ARTICLES);
		}
		ALCUtils.debugLog(LOGID, "totalPages : " + searchArticlesTotalPages + " , currentPage : " + searchArticlesCurrentPage);
	}

	private void setArticleListFooterStatus(int loadType) {
		ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : " + loadType);
		// setText(int) loads the string resource. The footer click handler compares against that
		// text to decide whether a tap means "show more".
		mArticleLoadingText.setVisibility(View.VISIBLE);
		switch (loadType) {

		case LOAD_MORE_ARTICLES:
			mFooterView.setVisibility(View.VISIBLE);
			mArticleLoadingText.setText(ALCUtils.getResourceId("string", "show_more_text"));
			mArticleLoadingSpinner.setVisibility(View.GONE);
			break;
		case LOADING_ARTICLES:
			mFooterView.setVisibility(View.VISIBLE);
			mArticleLoadingText.setText(ALCUtils.getResourceId("string", "loading_text"));
			mArticleLoadingSpinner.setVisibility(View.VISIBLE);
			break;
		case NO_MORE_ARTICLES:
			// The loading text was made visible above, but hiding the whole footer hides it as
			// well.
			mFooterView.setVisibility(View.GONE);
			break;
		}
	}

	public void onClearClick(View v) {
		// setText fires SearchFieldWatcher with empty text, which also hides the no-results text
		// and restores the transparent background.
		searchField.setText("");
		clearButton.setVisibility(View.GONE);
		mArticleListView.setVisibility(View.GONE);
		mSearchResultArticleList.clear();
	}

	public void onCancelClick(View v) {
		Intent articleIntent = new Intent(this, WPArticlesActivity.class);
		// Returns result code 1 with an intent aimed at WPArticlesActivity to whoever started this
		// screen for a result.
		setResult(1, articleIntent);
		hideSoftKeyboard();
		finish();
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
	}

	private void showSoftKeyboard() {
		// Shows the keyboard 200 ms later through the field's message queue rather than at once
		// during setup.
		searchField.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(searchField, 0);
			}
		}, 200);
	}

	private void showInitialArticleLoadingView(boolean value) {
		if (value) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ALCUtils.debugLog(LOGID, "onKeyDown()");
		// Before the Eclair release the framework does not call onBackPressed, so the back key is
		// routed there by hand. A held, repeating key is ignored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		ALCUtils.debugLog(LOGID, "onBackPressed()");
		onCancelClick(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both global flags are set on every pause, including when the detail screen is opened
		// from here.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
	}

	// ============================================
	// UI Listeners
	// ============================================

	private class OnViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == mFooterView) {
				ALCUtils.debugLog(LOGID, "Footer Click()");
				String footerText = mArticleLoadingText.getText().toString();
				// Acts only when the footer shows the "show more" string and no request is
				// pending, so taps while "loading" is shown do nothing. The current page already
				// points at the next page to fetch.
				if (footerText.equalsIgnoreCase(mContext.getResources().getString(ALCUtils.getResourceId("string", "show_more_text")))
						&& !isArticlesLoading) {

					setArticleListFooterStatus(LOADING_ARTICLES);
					requestToGetSearchedArticles(mSearchQuery, searchArticlesCurrentPage);
				}
			}
		}
	}

	private class SearchFieldWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Any text shows the no_results string and the solid background. An empty field hides
			// that text and the list and brings back the transparent background.
			if (s.length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
				noResults.setVisibility(View.VISIBLE);
				noResults.setText(WPArticleSearchActivity.this.getResources().getString(ALCUtils.getResourceId("string", "no_results")));
				mMainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
			} else {
				clearButton.setVisibility(View.GONE);
				noResults.setVisibility(View.GONE);
				mMainLayout.setBackgroundColor(getResources().getColor(ALCUtils.getResourceId("color", "search_transparent_bg")));
				mArticleListView.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	private class SoftKeyListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isKeySearch = false;
			// Returns true only for the search action, so other editor actions keep their default
			// handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				performSearch();
				isKeySearch = true;
			}
			return isKeySearch;
		}

	}

	// ============================================
	// Handlers
	// ============================================

	private class SearchedArticlesHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			// Message codes are handled exactly as received. Only code 2 carries a reply, as a
			// String in obj.
			switch (message.what) {
			case 0:
				ALCUtils.debugLog(LOGID, "---SearchedArticlesHandler : DID_START---");
				break;
			case 2:
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Article Search:---" + "\n" + serverResponse + "\n---Response End---");
				mArticlesInfo = WPArticlesParser.parseArticles(serverResponse, mContext);
				if (mArticlesInfo != null) {
					// Results are shown only when the parsed error field equals "1" and the
					// maximum page count is above zero. A zero count shows the no_search_results
					// text instead.
					if (mArticlesInfo.getError().equalsIgnoreCase("1")) {
						if (mArticlesInfo.getMaximumNoPages() > 0) {
							mArticleListView.setVisibility(View.VISIBLE);
							noResults.setVisibility(View.GONE);
							updateSearchArticlesList();
						} else {
							noResults.setVisibility(View.VISIBLE);
							noResults.setText(getString(ALCUtils.getResourceId("string", "no_search_results")));
						}
					} else {
						mAlertUtils.showToast("No results found. Try different keyword.");
					}
				} else {
					mAlertUtils.showToast("No results found. Try different keyword.");
				}
				// The initial loading view is hidden after every parsed reply, whatever branch
				// ran.
				showInitialArticleLoadingView(false);
				break;
			case 1:
				showInitialArticleLoadingView(false);
				// A failed "show more" offers its page again.
				isArticlesLoading = false;
				// The footer is reset only if it is showing, so a failed first search does not
				// make it appear.
				if (mFooterView.getVisibility() == View.VISIBLE) {
					setArticleListFooterStatus(LOAD_MORE_ARTICLES);
				}
				mAlertUtils.showToast(3);
				break;
			// Same recovery as code 1, differing only in the toast shown.
			case 3:
				showInitialArticleLoadingView(false);
				isArticlesLoading = false;
				if (mFooterView.getVisibility() == View.VISIBLE) {
					setArticleListFooterStatus(LOAD_MORE_ARTICLES);
				}
				mAlertUtils.showToast(2);
				break;
			}
		}
	}

}
