/*
 * Shows a paged list of WordPress articles for one tab, with a "show more" footer,
 * pull-to-refresh, a category menu and search. onResume calls requestToGetWPAPIs, which may start
 * from the cached API description and always fetches it from the server. WPAPIsHandler decides
 * whether that response goes to updateWPAPIs, which caches it and calls
 * requestToGetArticlesByCategory. ArticleByCategoryHandler parses each article page and appends it
 * through updateArticlesList; it caches page 1, and on failure falls back to the cached page or to
 * the Latest list. Shared fields carry the paging state between these callbacks:
 * articlesCurrentPage is the next page to request, while isArticlesLoading and isFromFooterClick
 * describe the request in flight.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Article;
import com.belvinor.parse.ArticlesInfo;
import com.belvinor.parse.WPAPI;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.ui.adapter.ArticlesAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "HandlerLeak" })
public class WPArticlesActivity extends BaseListActivity {

	private static String LOGID = WPArticlesActivity.class.getSimpleName();
	// Footer states for setArticleListFooterStatus: LOAD_MORE_ARTICLES shows the tappable
	// show-more text, LOADING_ARTICLES adds the spinner, and NO_MORE_ARTICLES hides the footer.
	public static final int LOAD_MORE_ARTICLES = 0;
	public static final int LOADING_ARTICLES = 1;
	public static final int NO_MORE_ARTICLES = 2;
	public static final String SEARCH_API = "search_api";

	private List<Article> mArticleList;
	private ProgressBar mArticleLoadingSpinner;
	private TextView mArticleLoadingText;
	private View mFooterView;

	private ArticlesInfo mArticlesInfo;
	private WPAPI mWPAPI;
	// Page number the next article request asks for; updateArticlesList advances it after a page
	// is appended, and refresh, category change and the Latest fallback reset it to 1.
	private int articlesCurrentPage = 1;
	private int articlesTotalPages = 0;
	// Last page already appended, read by onCreate to decide whether the footer should offer more
	// pages.
	private int currentArticlePageCheck = 1;
	// The "_LATEST_ARTICLES_" sentinel makes requestToGetArticlesByCategory use the latest
	// endpoint instead of a category endpoint.
	private String currentCategoryID = "_LATEST_ARTICLES_";
	private String cacheWPAPIResponse = null;
	private String cacheArticleResponse = null;
	private boolean isFromFooterClick = false;
	private boolean isArticlesLoading = false;
	// Set by requestToGetWPAPIs from the cache lookup and read by WPAPIsHandler to decide whether
	// the server response must replace the cached API description.
	private boolean isCacheWPAPIJsonFileExists = false;
	private List<HashMap<String, String>> mArticleCategoryList;
	private HttpConnection mHttpConnection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set list view divider and height
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		// Empty list text view
		setEmptyText(getString(ALCUtils.getResourceId("string", "no_articles_mssg")));

		mFooterView = getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "list_footer"), null, false);
		// The footer is added before setAdapterToArticleList attaches the adapter, because older
		// ListView versions accept footers only before an adapter is set.
		getListView().addFooterView(mFooterView, null, true);
		mArticleLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
		mArticleLoadingSpinner.setVisibility(View.GONE);
		mArticleLoadingText = (TextView) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
		mArticleLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mFooterView.setOnClickListener(new OnViewClickListener());

		// Set Adapter
		if (mArticleList == null) {
			setAdapterToArticleList();
			resetArticleList();
		} else if (mArticleList.size() == 0) {
			setAdapterToArticleList();
			resetArticleList();
		} else if (mArticlesInfo != null) {

			if (mArticlesInfo.getMaximumNoPages() == currentArticlePageCheck) {

				setArticleListFooterStatus(NO_MORE_ARTICLES);

			} else if (mArticlesInfo.getMaximumNoPages() > currentArticlePageCheck) {

				setArticleListFooterStatus(LOAD_MORE_ARTICLES);

			}

		}

		mArticleCategoryList = new ArrayList<HashMap<String, String>>();
		setHeaderButtons();
	}

	private void setHeaderButtons() {
		// Right slide menu button
		ImageButton mRightSlideMenu = getHeaderRightBtn1(40, 31);
		mRightSlideMenu.setImageResource(ALCUtils.getResourceId("drawable",
				"btn_right_slider"));
		mRightSlideMenu.setVisibility(View.VISIBLE);
		mRightSlideMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show Right slider
				showRightSlideMenu();
			}
		});
	}

	// Gives the adapter a new empty mArticleList; later methods add to that list and then call
	// notifyDataSetChanged.
	private void setAdapterToArticleList() {
		ALCUtils.debugLog(LOGID, "setAdapterToArticleList()");
		mArticleList = new ArrayList<Article>();
		getArticlesAdapter().setListData(mArticleList);
		getArticlesAdapter().setAdapterType(ArticlesAdapter.TYPE_ARTICLES);
		getArticlesAdapter().notifyDataSetChanged();
	}

	// Creates the adapter on first use, so every caller after that works with the same
	// ArticlesAdapter.
	private ArticlesAdapter getArticlesAdapter() {
		if (getListAdapter() == null) {
			setListAdapter(new ArticlesAdapter(WPArticlesActivity.this));
		}
		return (ArticlesAdapter) getListAdapter();
	}

	// The two empty Article entries are placeholders; onResume treats a count above two as real
	// articles being present, so this count must stay in step with that check.
	private void resetArticleList() {
		ALCUtils.debugLog(LOGID, "resetArticleList()");
		mArticleList.clear();
		mArticleList.add(new Article());
		mArticleList.add(new Article());
		getArticlesAdapter().notifyDataSetChanged();
		setArticleListFooterStatus(NO_MORE_ARTICLES);
		showLoadingView(true);
	}

	// ****************************************
	// onReFresh()
	// ****************************************
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		// Page 1 is requested again; ArticleByCategoryHandler sees the refresh in progress and
		// clears the list before appending, so the refreshed page replaces the old content.
		articlesCurrentPage = 1;
		requestToGetWPAPIs("Reload");
	}

	// ****************************************
	// onItemClick()
	// ****************************************
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		super.onItemClick(adapter, v, position, id);

		// Makes the next onResume skip reloading when the user returns from the detail screen;
		// onResume clears the flag again.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
		onPullToRefreshComplete();

		// The detail activity receives the article through the GlobalVariables singleton; only the
		// tab name travels in the intent.
		GlobalVariables.getInstance().setSelectedArticle((Article) adapter.getItemAtPosition(position));
		Intent wpArticleDetailIntent = new Intent(WPArticlesActivity.this, WPArticleDetailActivity.class);
		wpArticleDetailIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		startActivity(wpArticleDetailIntent);
	}

	// ****************************************
	// updateWPList()
	// ****************************************
	public void updateWPList(HashMap<String, String> wpCategory) {
		// Choosing a category restarts paging at page 1, with placeholders shown until the
		// response arrives.
		String selectedCategoryID = wpCategory.get("categoryID");
		currentCategoryID = selectedCategoryID;
		articlesCurrentPage = 1;
		resetArticleList();
		requestToGetArticlesByCategory(selectedCategoryID, articlesCurrentPage);
	}

	// ****************************************
	// onSearchFieldClick()
	// ****************************************
	public void onSearchFieldClick() {
		onPullToRefreshComplete();
		// The header stays hidden while search runs; onActivityResult shows it again when the
		// search activity returns.
		showHeaderView(false);
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
		Intent mSearchIntent = new Intent(WPArticlesActivity.this,
				WPArticleSearchActivity.class);
		mSearchIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		// The search URL is the API server followed by its search path, or an empty string before
		// any API description is known.
		if (mWPAPI != null) {
			mSearchIntent.putExtra(SEARCH_API, mWPAPI.getServer()
					+ mWPAPI.getSearch());
		}else{
			mSearchIntent.putExtra(SEARCH_API, "");
		}
		// onActivityResult ignores this request code and the result, and only restores the header.
		startActivityForResult(mSearchIntent, 1);
	}

	// ****************************************
	// requestToGetWPAPIs()
	// ****************************************
	private void requestToGetWPAPIs(String refreshType) {
		ALCUtils.debugLog(LOGID, "requestToGetWPAPIs()"+ refreshType);
		// Checking whether json file already exists or not
		cacheWPAPIResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.WPAPI_JSON());
		if (cacheWPAPIResponse != null) {
			isCacheWPAPIJsonFileExists = true;
		} else {
			isCacheWPAPIJsonFileExists = false;
		}

		// For "Load" with a cache, articles are requested at once from the cached API description;
		// the server fetch below still runs for both refresh types, so WPAPIsHandler can notice a
		// changed server.
		if (refreshType.equalsIgnoreCase("Load")) {
			if (isCacheWPAPIJsonFileExists) {
				ALCUtils.debugLog(LOGID, "--File Already Exits in Cache--");
				mWPAPI = getJSONResponseParseHandler().parseWPAPIsResponse(
						cacheWPAPIResponse);
				
				GlobalVariables.getInstance().setWPAPIs(mWPAPI);
				requestToGetArticlesByCategory(currentCategoryID,
						articlesCurrentPage);
			}

		} else if (refreshType.equalsIgnoreCase("Reload")) {
		}

		// The API description comes from the app's own endpoint for the current restaurant ID, and
		// its response is handled by WPAPIsHandler.
		mHttpConnection = new HttpConnection(new WPAPIsHandler(), WPArticlesActivity.this);
		mHttpConnection.get(String.format(
				String.format("%sv2/wordpress.php?rid=%s", ALCSettings.getApiURL(), GlobalVariables
						.getInstance().getRestaurantId())));
	}

	// ****************************************
	// requestToGetArticlesByCategory()
	// ****************************************
	private void requestToGetArticlesByCategory(String categoryID, int currentPage) {
		ALCUtils.debugLog(LOGID, "requestToGetArticlesByCategory(): "
				+ categoryID + "/" + articlesCurrentPage);
		// Each request gets a new connection bound to ArticleByCategoryHandler, whose callbacks
		// read the shared fields currentCategoryID and articlesCurrentPage rather than these
		// arguments.
		mHttpConnection = new HttpConnection(new ArticleByCategoryHandler(), WPArticlesActivity.this);
		if (mWPAPI != null) {
			isArticlesLoading = true;
			// The latest endpoint is formatted with the page only, and the article endpoint with
			// the category ID and then the page, so the format strings from the API must take
			// their arguments in that order.
			if (categoryID.equalsIgnoreCase("_LATEST_ARTICLES_")) {
				mHttpConnection.get(String.format(String.format(mWPAPI
						.getServer()
						+ mWPAPI.getLatest(), currentPage)));
			} else {
				mHttpConnection.get(String.format(mWPAPI.getServer()
						+ mWPAPI.getArticles(), categoryID, currentPage));
			}
		}else{
			mHttpConnection.get("");
		}

	}

	// ****************************************
	// updateWPAPIs()
	// ****************************************
	private void updateWPAPIs(String response, WPAPI wpapis) {
		ALCUtils.debugLog(LOGID, "updateWPAPIs() ");
		// Caching the raw response lets the next "Load" start from it without waiting for the
		// server.
		FileLoader.cacheJSONResponseAsFile(response, FileCache.WPAPI_JSON());
		GlobalVariables.getInstance().setWPAPIs(wpapis);
		mWPAPI = wpapis;
		requestToGetArticlesByCategory(currentCategoryID, articlesCurrentPage);
	}

	// ****************************************
	// updateArticlesListWithCacheData()
	// ****************************************
	private void updateArticlesListWithCacheData() {
		// Fallback after a failed page request: rebuilds the list and category menu from the
		// cached page-1 response that ArticleByCategoryHandler writes.
		cacheArticleResponse = FileLoader
				.getCacheJSONResponseFileAsString(FileCache.ARTICLE_XML());
		if (cacheArticleResponse != null) {
			mArticlesInfo = WPArticlesParser.parseArticles(
					cacheArticleResponse, this);
			// An error value of "1" is the case this class treats as a usable response, here and
			// in ArticleByCategoryHandler.
			if (mArticlesInfo != null && mArticlesInfo.getError().equalsIgnoreCase("1")) {
				mArticleCategoryList = WPArticlesParser
						.parseArticleCategories(cacheArticleResponse);
				addLatestArticleIntoCategories();
				setRightSlideWPInfo(mArticlesInfo.getCategoryId(),
						mArticleCategoryList);
				updateArticlesList();
			}
		}
	}

	// ****************************************
	// updateArticlesList()
	// ****************************************
	private void updateArticlesList() {
		ALCUtils.debugLog(LOGID, "updateArticlesList()");

		articlesTotalPages = mArticlesInfo.getMaximumNoPages();
		// Cleared here so that a footer tap can start the next page.
		isArticlesLoading = false;

		if (mArticleList != null
				&& (mArticlesInfo.getArticleList().size() > 0)) {
			showEmptyTextView(false);
			for (Article a : mArticlesInfo.getArticleList()) {
				mArticleList.add(a);
			}

			getArticlesAdapter().notifyDataSetChanged();

			// With 3 total pages, page 1 moves the current page to 2 and the footer offers more;
			// page 2 moves it to 3; after page 3 the numbers match, the footer hides and
			// currentArticlePageCheck becomes 3. If the total is below the current page, neither
			// branch changes the footer.
			if (articlesTotalPages > articlesCurrentPage) {
				articlesCurrentPage = articlesCurrentPage + 1;
				currentArticlePageCheck = articlesCurrentPage - 1;
				// Reset Footer Status
				setArticleListFooterStatus(LOAD_MORE_ARTICLES);
			} else if (articlesTotalPages == articlesCurrentPage) {
				setArticleListFooterStatus(NO_MORE_ARTICLES);
				currentArticlePageCheck = articlesTotalPages;
			}

		} else {
			// A page without articles leaves nothing more to show.
			setArticleListFooterStatus(NO_MORE_ARTICLES);
			if (getArticlesAdapter().getCount() == 0) {
				showEmptyTextView(true);
			}
		}
		ALCUtils.debugLog(LOGID, "totalPages : " + articlesTotalPages
				+ " , currentPage : " + articlesCurrentPage);
	}

	// ****************************************
	// onShowWpCategoryMenuClick()
	// ****************************************
	public void onShowWpCategoryMenuClick(View v) {
		onPullToRefreshComplete();
	}

	// ****************************************
	// setArticleListFooterStatus()
	// ****************************************
	private void setArticleListFooterStatus(int loadingStatusType) {
		ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : "+ loadingStatusType);
		// The footer text doubles as state: OnViewClickListener compares it with show_more_text to
		// decide whether a tap loads more, so LOADING_ARTICLES must replace it.
		mArticleLoadingText.setVisibility(View.VISIBLE);
		switch (loadingStatusType) {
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
			mFooterView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// ****************************************
	// addLatestArticleIntoCategories()
	// ****************************************
	private void addLatestArticleIntoCategories() {
		// Prepends a "Latest" entry carrying the sentinel ID, so the category menu can select the
		// latest list like any other category.
		HashMap<String, String> category = new HashMap<String, String>();
		category.put("categoryName", "Latest");
		category.put("categoryID", "_LATEST_ARTICLES_");
		mArticleCategoryList.add(0, category);
	}

	// ****************************************
	// onActivityResult()
	// ****************************************
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ALCUtils.debugLog(LOGID, "onActivityResult()");
		showHeaderView(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// The flag set by an item click or a search makes the return from those screens skip one
		// reload. Otherwise, more than two items means real articles exist beyond the
		// placeholders, so only the server check runs ("Reload"). An emptier list shows the
		// loading view and starts from the cache ("Load").
		if (!GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT) {
			if (getArticlesAdapter().getCount() > 2) {
				ALCUtils.debugLog(LOGID, "Articles already available");
				requestToGetWPAPIs("Reload");
			} else {
				ALCUtils.debugLog(LOGID, "Articles not available");
				showLoadingView(true);
				requestToGetWPAPIs("Load");
			}
		} else {
			GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
	}

	// ****************************************
	// Handler : WPAPIsHandler
	// ****************************************
	private class WPAPIsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // did start
				ALCUtils.debugLog(LOGID, "---WPAPIsHandler : DID_START---");
				break;
			case 1: // did error
				showToastMessage(3);
				showLoadingView(false);
				onPullToRefreshComplete();
				break;
			case 2: // did succeed
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---WPAPI:---\n" + serverResponse
						+ "\n---End---");
				WPAPI serverWPAPI = getJSONResponseParseHandler()
						.parseWPAPIsResponse(serverResponse);
				if (serverWPAPI != null) {
					// An empty server in the parsed response means no WordPress URL is set, which
					// is reported as an invalid URL.
					if (serverWPAPI.getServer().length() > 0) {
						// Relies on mWPAPI already holding the API list parsed from the cache. A cache
						// that could not be parsed counts as no cache.
						if (isCacheWPAPIJsonFileExists && mWPAPI != null) {
							// A different server invalidates the list, so paging resets to Latest
							// page 1 before the new API description is cached and used.
							if (!serverWPAPI.getServer().equalsIgnoreCase(
									mWPAPI.getServer())) {
								ALCUtils.debugLog(LOGID,
										"WP server api is changed");
								currentCategoryID = "_LATEST_ARTICLES_";
								articlesCurrentPage = 1;
								resetArticleList();
								updateWPAPIs(serverResponse, serverWPAPI);
							} else {
								ALCUtils.debugLog(LOGID, "Both version's are same");
								// With the same server, the "Load" path has already requested
								// articles from the cached description, so articles are fetched
								// again only when the user pulled to refresh.
								if (getPullToRefreshListView().isRefreshing()) {
									updateWPAPIs(serverResponse, serverWPAPI);
								}
							}
						} else {
							ALCUtils.debugLog(LOGID, "WP cache doesn't exits");
							updateWPAPIs(serverResponse, serverWPAPI);
						}
					} else {
						ALCUtils.debugLog(LOGID, "No WP server url");
						showToastMessage(getString(ALCUtils.getResourceId("string",
								"invaild_wp_url")));
						showLoadingView(false);
						onPullToRefreshComplete();
					}
				} else {
					ALCUtils.debugLog(LOGID,
							"Parsing Exception: Invalid JSON response");
					showLoadingView(false);
				}
				break;
			case 3: // no network connectivity
				showToastMessage(2);
				showLoadingView(false);
				onPullToRefreshComplete();
				break;
			default:
				break;
			}
		}
	}

	// ****************************************
	// Handler : ArticleByCategoryHandler
	// ****************************************
	private class ArticleByCategoryHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1: // did error
				ALCUtils.debugLog(LOGID, "---DID_ERROR---");
				// A failed refresh keeps the current list and a failed first load falls back to
				// the cached page; a failed footer load only restores "show more" below so the
				// user can retry.
				if (getPullToRefreshListView().isRefreshing()) {
					onPullToRefreshComplete();
				} else if (!isFromFooterClick) {
					updateArticlesListWithCacheData();
				}
				if (mWPAPI != null) {
					showToastMessage(3);
				}

				if (isFromFooterClick) {
					setArticleListFooterStatus(LOAD_MORE_ARTICLES);
				}

				isArticlesLoading = false;
				isFromFooterClick = false;
				showLoadingView(false);
				break;

			case 2: // did succeed
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Article:---\n" + serverResponse+ "\n---End---");
				
				// The result replaces mArticlesInfo, which updateArticlesList and onCreate read.
				mArticlesInfo = WPArticlesParser.parseArticles(serverResponse,WPArticlesActivity.this);
				if (mArticlesInfo != null) {
					if (mArticlesInfo.getError().equalsIgnoreCase("1")) {
						
						// Article parsing
						if (getPullToRefreshListView().isRefreshing()) {
							articlesCurrentPage = 1;
							resetArticleList();
							onPullToRefreshComplete();
						}

						mArticleCategoryList = WPArticlesParser
								.parseArticleCategories(serverResponse);
						addLatestArticleIntoCategories();
						setRightSlideWPInfo(mArticlesInfo.getCategoryId(),
								mArticleCategoryList);
						// Only page 1 is cached, because updateArticlesListWithCacheData rebuilds
						// the list from a single page.
						if (articlesCurrentPage == 1) {
							FileLoader.cacheJSONResponseAsFile(serverResponse,
									FileCache.ARTICLE_XML());
						}
						updateArticlesList();
					} else if (currentCategoryID.equalsIgnoreCase("_LATEST_ARTICLES_") && articlesCurrentPage == 1) {
						// Latest, page 1 is the fallback itself, so its error ends the request.
						showToastMessage(mArticlesInfo.getErrorMessage());
						isArticlesLoading = false;
						onPullToRefreshComplete();
					} else {
						// Any other error, whether for a category or for a later page of Latest,
						// switches to Latest page 1 and requests it again.
						showToastMessage(mArticlesInfo.getErrorMessage()
								+ ". Loading Latest articles.");
						currentCategoryID = "_LATEST_ARTICLES_";
						articlesCurrentPage = 1;
						requestToGetArticlesByCategory(currentCategoryID,
								articlesCurrentPage);
					}

					showLoadingView(false);
					isFromFooterClick = false;

				} else {
					// An unparsable response ends the request like an error, but without falling
					// back to the cache.
					showLoadingView(false);
					onPullToRefreshComplete();
					if (isFromFooterClick) {
						setArticleListFooterStatus(LOAD_MORE_ARTICLES);
					}
					isArticlesLoading = false;
					isFromFooterClick = false;
				}
				break;
			case 3: // no network connectivity
				ALCUtils.debugLog(LOGID, "---NO_NETWORK_CONNECTIVITY---");
				// Same recovery as the error case, except that the no-network toast always shows.
				if (getPullToRefreshListView().isRefreshing()) {
					onPullToRefreshComplete();
				} else if (!isFromFooterClick) {
					updateArticlesListWithCacheData();
				}
				showToastMessage(2);

				if (isFromFooterClick) {
					setArticleListFooterStatus(LOAD_MORE_ARTICLES);
				}

				isArticlesLoading = false;
				isFromFooterClick = false;
				showLoadingView(false);
				break;
			default:
				break;
			}
		}
	}

	private class OnViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A tap loads the next page only when the footer shows "show more" and no article
			// request is running; isFromFooterClick is set before the request so the handlers
			// treat a failure as a failed load-more.
			if (v == mFooterView) {
				ALCUtils.debugLog(LOGID, "Footer Click()");
				String footerText = mArticleLoadingText.getText().toString();
				if (footerText.equalsIgnoreCase(getString(ALCUtils.getResourceId("string", "show_more_text")))
						&& !isArticlesLoading) {
					setArticleListFooterStatus(LOADING_ARTICLES);
					isFromFooterClick = true;
					requestToGetArticlesByCategory(currentCategoryID,
							articlesCurrentPage);
				}
			}
		}
	}

}
