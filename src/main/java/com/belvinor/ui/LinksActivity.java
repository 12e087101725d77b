/*
 * Lists the restaurant's links, showing cached data first and then the server's copy. onCreate
 * parses the cached JSON file if one exists and sends a request to links.php for the current
 * restaurant id. LinksHandler reacts to the connection's messages by their what code. The flag
 * isCacheLinksJsonFileExists and the field cacheResponse are shared by loading, reloading and the
 * handler. While cached data is shown, a server reply replaces it only when the two versions
 * differ. Reload and pull-to-refresh clear the flag, so their reply is always applied and cached
 * again. Tapping a row opens email, the phone dialer, a web view or a map, depending on the link
 * type.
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

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.LinksInfo;
import com.belvinor.parse.Tab;
import com.belvinor.ui.adapter.LinksAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareContactUtils;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class LinksActivity extends BaseListActivity {

	private final String LOGID = LinksActivity.class.getSimpleName();
	/**
	 * True only while the list was filled from the cache file. It decides whether case 0 shows the
	 * loading view and whether a reply is compared before it is applied.
	 */
	private boolean isCacheLinksJsonFileExists = false;
	/**
	 * The raw cached JSON, read once in initCacheInfoIfAny and used for the version comparison in
	 * the handler.
	 */
	private String cacheResponse;
	private LinksInfo mLinksInfo;
	private ArrayList<Tab> mLinksList;
	/**
	 * Matched against Tab.getType() without regard to case. A row of any other type opens nothing
	 * but is still tracked.
	 */
	private static final String LINK_TYPE_WEB = "Website";
	private static final String LINK_TYPE_EMAIL = "Email";
	private static final String LINK_TYPE_PHONE = "Phone";
	private static final String LINK_TYPE_MAP = "Map";

	public static final String TITLE = "title";
	public static final String ADDRESS = "address";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set Empty text
		setEmptyText("No Items Added");
		// The cache is read before the request, so the flag is set before any handler message
		// arrives and cached rows show while the request runs.
		initCacheInfoIfAny();
		requestToGetLinks();

		setHeaderButtons();
	}

	/**
	 * Load from Cache File, if any
	 */
	private void initCacheInfoIfAny() {
		showLoadingView(true);
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.LINKS_JSON());
		if (cacheResponse != null) {
			isCacheLinksJsonFileExists = true;
		} else {
			isCacheLinksJsonFileExists = false;
		}

		if (isCacheLinksJsonFileExists) {
			ALCUtils.debugLog(LOGID, "--- Cache Links Load ---");
			mLinksInfo = getJSONResponseParseHandler().parseLinksInfoResponse(cacheResponse);
			// Call Adapter method; a cache that no longer parses shows nothing until the server replies
			if (mLinksInfo != null)
				setLinksInfoAdapter();
		}
	}

	/**
	 * Shows the reload button in the header
	 */
	private void setHeaderButtons() {
		ImageButton mReloadButton = getHeaderRightBtn1(40, 31);
		mReloadButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_square_reload"));
		mReloadButton.setVisibility(View.VISIBLE);
		mReloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLinksReload();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Both detail flags are set for every row tap, including rows whose type matches no
		// branch.
		super.onItemClick(parent, v, position, id);
		// Mark that a detail view is opened from the list
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;

		Tab tab = (Tab) parent.getItemAtPosition(position);
		ShareContactUtils mShareContactUtils = new ShareContactUtils(this);
		if (tab.getType().equalsIgnoreCase(LINK_TYPE_EMAIL)) {
			mShareContactUtils.openEmailView(tab.getTarget(), "", "", "", "");
		} else if (tab.getType().equalsIgnoreCase(LINK_TYPE_PHONE)) {
			mShareContactUtils.openPhoneDialer(tab.getTarget());
		} else if (tab.getType().equalsIgnoreCase(LINK_TYPE_WEB)) {
			Intent detailWebViewIntent = new Intent(this, DetailsWebViewActivity.class);
			// Opens the link with the Twitter web view type and launch type 2
			detailWebViewIntent.putExtra("launch_url", tab.getTarget());
			detailWebViewIntent.putExtra("webview_type", DetailsWebViewActivity.WebViewType.TWITTER);
			detailWebViewIntent.putExtra("launch_type", DetailsWebViewActivity.OTHER);

			startActivity(detailWebViewIntent);
		} else if (tab.getType().equalsIgnoreCase(LINK_TYPE_MAP)) {
			// Launch the map screen with MapType "Links" for the link address
			Intent mLinksLocationIntent = new Intent(this, BasicMapActivity.class);
			mLinksLocationIntent.putExtra("type", "Links");
			mLinksLocationIntent.putExtra(TITLE, tab.getTitle());
			mLinksLocationIntent.putExtra(ADDRESS, tab.getTarget());
			startActivity(mLinksLocationIntent);
		}

		// The event uses the tab name passed in the launching intent. It may be null if that extra
		// is absent.
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), tab.getType(), "Clicked");
	}

	private LinksAdapter getLinksAdapter() {
		if (getListAdapter() == null) {
			setListAdapter(new LinksAdapter(this));
		}
		return (LinksAdapter) getListAdapter();
	}

	private void setLinksInfoAdapter() {
		ALCUtils.debugLog(LOGID, "setLinksInfoAdapter()");
		showLoadingView(false);
		mLinksList = mLinksInfo.getLinksList();
		// An empty list only shows the empty text; the adapter's existing data is not replaced.
		if (mLinksList.size() > 0) {
			showEmptyTextView(false);
			getLinksAdapter().setListData(mLinksList);
			getLinksAdapter().notifyDataSetChanged();
		} else {
			showEmptyTextView(true);
		}
	}

	/**
	 * Requests the list of links from the server
	 */
	private void requestToGetLinks() {
		ALCUtils.debugLog(LOGID, "requestToGetLinks()");
		getHttpConnection().setHandler(new LinksHandler());
		// The API base must end with a slash, since the format adds none: base "X/" and id "7"
		// give "X/v2/links.php?rid=7".
		getHttpConnection().get(
				String.format("%sv2/links.php?rid=%s", ALCSettings.getApiURL(), GlobalVariables
						.getInstance().getRestaurantId()));
	}

	private void updateLinksInfo(final String mServerResponse, final LinksInfo linksInfoObj) {
		ALCUtils.debugLog(LOGID, "updateLinksInfo()");
		// The raw reply is saved before it is shown, so the next launch reads it in
		// initCacheInfoIfAny.
		FileLoader.cacheJSONResponseAsFile(mServerResponse, FileCache.LINKS_JSON());
		mLinksInfo = linksInfoObj;
		// Call Adapter method
		setLinksInfoAdapter();
	}

	public void onLinksReload() {
		// Ignored while a pull-to-refresh is running, so two requests never share the handler at
		// once.
		if (!getPullToRefreshListView().isRefreshing()) {
			showLoadingView(true);
			// Clearing the flag makes the handler apply the coming reply without a version check.
			isCacheLinksJsonFileExists = false;
			requestToGetLinks();
			GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Reload");
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		isCacheLinksJsonFileExists = false;
		requestToGetLinks();
	}

	private class LinksHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// The loading view stays hidden when cached rows are already on screen.
			case 0:
				if (!isCacheLinksJsonFileExists) {
					showLoadingView(true);
				}
				break;

			// Cases 1 and 3 both end the refresh and hide loading; they differ only in the toast
			// code they show.
			case 1:
				onPullToRefreshComplete();
				showLoadingView(false);
				showToastMessage(3);
				break;

			case 2:
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Links---\n" + serverResponse + "\n---End---");
				showLoadingView(false);
				LinksInfo linksInfo = getJSONResponseParseHandler().parseLinksInfoResponse(
						serverResponse);
				// A response that fails to parse leaves the current list as it is and ends any
				// pull-to-refresh. The loading view has already been hidden.
				if (linksInfo != null) {
					// onRefresh clears this flag, so a pull-to-refresh reply always takes the else
					// branch, which ends the refresh.
					if (isCacheLinksJsonFileExists) {
						ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
						// Compares the new reply with the JSON read at startup. Equal versions
						// leave the cached rows on screen and write nothing.
						if (!getJSONResponseParseHandler().isServerAndCacheVersionSame(
								serverResponse, cacheResponse)) {
							ALCUtils.debugLog(LOGID, "---Both version's are not same---");
							// Update the Existing server response with New json
							// file
							updateLinksInfo(serverResponse, linksInfo);
						} else {
							ALCUtils.debugLog(LOGID, "---Both version's are same---");
						}
					} else {
						ALCUtils.debugLog(LOGID, "---File not exits in cache---");
						onPullToRefreshComplete();
						updateLinksInfo(serverResponse, linksInfo);
					}
				} else {
					onPullToRefreshComplete();
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
				}

				break;

			case 3:
				onPullToRefreshComplete();
				showLoadingView(false);
				showToastMessage(2);
				break;

			default:
				break;
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}
}
