/*
 * Shows this device's past orders for the current restaurant as a paged list, and opens a detail
 * screen when an order is tapped. setupViews builds a footer that acts as a "show more" button,
 * and it requests page zero when the adapter is empty. requestToGetOrderHistory sends every
 * response to OrderHistoryRequestHandler, which parses the JSON into OrderHistory and then calls
 * updateOrderHistory on success or updateFooterOnError on failure. The footer click, the pull to
 * refresh and the handler all share currentPage, totalNumberOfPages, isListLoading and
 * isComingFromShowMoreClick.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.OrderHistory;
import com.belvinor.parse.OrderHistoryItem;
import com.belvinor.ui.adapter.OrderHistoryAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ALCUtils.FooterStatus;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 *Class for Order History
 */

@SuppressLint("HandlerLeak")
public class OrderHistoryActivity extends BaseListActivity {

	private static String LOGID = OrderHistoryActivity.class.getSimpleName();
	private View mFooterView;
	private View mFooterMainLayout;
	private ProgressBar mLoadingSpinner;
	private TextView mLoadingText;
	/**
	 * Zero-based index of the page last requested or loaded; it is reset to zero by refresh and
	 * moved back by updateFooterOnError after a failed show-more.
	 */
	private int currentPage = 0;
	/**
	 * Zero-based index of the last page, which is the server's page count minus one (set in
	 * updateOrderHistory).
	 */
	private int totalNumberOfPages = 0;

	/**
	 * Set true by the handler when a request starts and false on every outcome; it blocks a second
	 * show-more while a page is still loading.
	 */
	private boolean isListLoading = false;
	/**
	 * Marks a request started from the footer, so that a failure can undo that request's page
	 * increment.
	 */
	private boolean isComingFromShowMoreClick = false;

	/**
	 * Intent extra key under which the tapped order's number is passed to
	 * OrderHistoryDetailActivity.
	 */
	public static final String KEY_ORDER_NO = "order.no";


	/**
	 * Initialize the list view
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setDividersEnabled(true);
		super.onCreate(savedInstanceState);

		setupViews();
	}

	/**
	 * Initialize views
	 */
	private void setupViews() {
		getListView().setDivider(new ColorDrawable(ALCSettings.MENU_CATEGORY_BG_COLOR));
		getListView().setDividerHeight(1);
		// The divider is one pixel high and drawn at alpha 127 of 255, so it is partly
		// transparent.
		getListView().getDivider().setAlpha(127);

		setEmptyText("No Order History");
		// Inflated with no parent; it is attached to the list below through addFooterView.
		mFooterView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ALCUtils.getResourceId("layout", "list_footer"), null, false);
		mLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
		mLoadingSpinner.setVisibility(View.GONE);
		mLoadingText = (TextView) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
		mLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mFooterMainLayout = (LinearLayout) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_layout"));

		if (getListView().getFooterViewsCount() == 1) { // if you don't check it, the footer may be added multiple times to the list
			getListView().removeFooterView(mFooterView);
		}
		getListView().addFooterView(mFooterView, null, true);

		mFooterMainLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ALCUtils.debugLog(LOGID, "Footer Click()");
				final String footerText = mLoadingText.getText().toString();

				// The visible footer text is the state check: only the "show more" string triggers
				// a load, so clicks while "loading" shows or while the text is hidden do nothing.
				if (footerText.equalsIgnoreCase(getString(ALCUtils.getResourceId("string", "show_more_text"))) && !isListLoading) {
					setListFooterStatus(FooterStatus.LOADING_POSTS);

					GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Load More Posts");

					// The page advances before the request; updateFooterOnError takes it back if
					// the load fails.
					currentPage += 1;
					isComingFromShowMoreClick = true;
					requestToGetOrderHistory(currentPage);
				}
			}
		});

		// An empty adapter means nothing has been shown yet. Otherwise the footer is rebuilt from
		// the counters, e.g. total 2 and current 2 gives no more, while total 2 and current 1
		// gives show more.
		if (getOrderHistoryAdapter().getCount() == 0) {
			requestToGetOrderHistory(currentPage);
		} else {
			if (totalNumberOfPages == currentPage) {
				setListFooterStatus(FooterStatus.NO_MORE_POSTS);
			} else if (totalNumberOfPages > currentPage) {
				setListFooterStatus(FooterStatus.LOAD_MORE_POSTS);
			}
		}
	}

	/**
	 * Open order detail screen on item click
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		super.onItemClick(parent, v, position, id);

		OrderHistoryItem item = (OrderHistoryItem) parent.getItemAtPosition(position);

		Intent orderHistoryIntent = new Intent(this, OrderHistoryDetailActivity.class);
		orderHistoryIntent.putExtra(KEY_ORDER_NO, item.getOrderNumber());
		// Passes on the tab extras this screen was started with, so the detail screen gets the
		// same values.
		orderHistoryIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
		orderHistoryIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		startActivity(orderHistoryIntent);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void requestToGetOrderHistory(int pageNumber) {

		// The handler is replaced before each request, so each response reaches a fresh
		// OrderHistoryRequestHandler.
		getHttpConnection().setHandler(new OrderHistoryRequestHandler());
		// Query carries the API base URL, the restaurant id, the device id and the zero-based page
		// number.
		getHttpConnection().get(String.format("%sv2/menu_order/my_orders.php?rid=%s&udid=%s&pg=%d&lang=eng", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), ALCUtils.getDeviceID(), pageNumber));
	}



	/**
	 * This method call to check the Order History List is empty or not
	 * 
	 */
	private void updateOrderHistory(OrderHistory history) {
		//Clear Lists if page number is zero
		if (history.getCurrent_page() == 0) {
			// A page-zero response, from the first load or a refresh, replaces the rows instead of
			// adding to them.
			getOrderHistoryAdapter().clearOrderHistoryList();
			getOrderHistoryAdapter().notifyDataSetChanged();
		}

		isComingFromShowMoreClick = false;

		if (history.getItems().size() > 0) {

			showEmptyTextView(false);
			for (OrderHistoryItem item : history.getItems()) {
				getOrderHistoryAdapter().addOrderHistoryItem(item);
			}

			getOrderHistoryAdapter().notifyDataSetChanged();

			currentPage = history.getCurrent_page();
			// Example: a server total of 3 gives last index 2. After page 1, 1 < 2 keeps "show
			// more"; after page 2 the footer shows no more.
			totalNumberOfPages = history.getTotalPageNumber() - 1;

			if (currentPage < totalNumberOfPages) {
				setListFooterStatus(FooterStatus.LOAD_MORE_POSTS);
			} else {
				setListFooterStatus(FooterStatus.NO_MORE_POSTS);
			}

		} else {
			// A page without items leaves nothing more to show.
			if (getOrderHistoryAdapter().getCount() == 0) {
				// The empty text appears only when no rows exist at all; an empty later page keeps
				// the rows already shown.
				showEmptyTextView(true);
			}
			setListFooterStatus(FooterStatus.NO_MORE_POSTS);
		}

		isListLoading = false;
	}

	/**
	 * Updates footer when exception occurred 
	 */
	private void updateFooterOnError() {

		isListLoading = false;
		// Only a failed "show more" load restores the footer, and it takes back the page that the
		// click advanced, so a retry asks for the same page. A failed first load or refresh leaves
		// the footer as it was.
		if (isComingFromShowMoreClick) {
			// Example: a click moved the page from 1 to 2 and the load failed, so it goes back to
			// 1 and the next click asks for page 2 again.
			currentPage -= 1;
			isComingFromShowMoreClick = false;
			setListFooterStatus(FooterStatus.LOAD_MORE_POSTS);
		}
	}

	/**
	 * Call to refresh the order history data
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		super.onRefresh(refreshView);
		// Restarting at page zero makes updateOrderHistory clear the old rows when the response
		// arrives.
		currentPage = 0;
		requestToGetOrderHistory(currentPage);
	}

	/**
	 * To get the adapter data for order history
	 *  @see OrderHistoryAdapter 
	 *
	 */
	private OrderHistoryAdapter getOrderHistoryAdapter() {
		// Creates the adapter on first use; every later call returns that same instance from the
		// list.
		if (getListAdapter() == null) {
			setListAdapter(new OrderHistoryAdapter(this));
		}
		return (OrderHistoryAdapter) getListAdapter();
	}

	/**
	 * Controls the footer view 
	 */
	private void setListFooterStatus(FooterStatus loadType) {

		ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : " + loadType);

		// Made visible first for every status; NO_MORE_POSTS then hides the text and spinner, but
		// the footer view itself stays visible.
		mLoadingText.setVisibility(View.VISIBLE);

		switch (loadType) {
		case LOAD_MORE_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			// The footer click listener compares against this same string resource.
			mLoadingText.setText(ALCUtils.getResourceId("string", "show_more_text"));
			mLoadingSpinner.setVisibility(View.GONE);
			break;
		case LOADING_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(ALCUtils.getResourceId("string", "loading_text"));
			mLoadingSpinner.setVisibility(View.VISIBLE);
			break;
		case NO_MORE_POSTS:
			mLoadingText.setVisibility(View.GONE);
			mLoadingSpinner.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Order History information's response handler
	 */
	private class OrderHistoryRequestHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Codes handled: 0 start, 1 failure, 2 success, 3 another failure that runs the same
			// cleanup as 1 but shows message 2.
			switch(msg.what) {

			// request started
			case 0:
				isListLoading = true;

				//Show Loading view for first time only
				if (currentPage == 0) {
					// Only page zero (first load or refresh) uses the full loading view; later
					// pages show the footer spinner instead.
					showLoadingView(true);
				}

				break;

			// request failed
			case 1:
				isListLoading = false;
				onPullToRefreshComplete();
				showLoadingView(false);
				updateFooterOnError();
				showToastMessage(3);
				break;

			// request succeeded
			case 2:
				String response = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Order History:---\n" + response + "\n---End---");

				showLoadingView(false);
				ObjectMapper mapper = new ObjectMapper();
				OrderHistory history = new OrderHistory();

				try {
					// Unknown JSON fields are ignored, so extra fields from the server do not make
					// parsing fail.
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					history = mapper.readValue(response, OrderHistory.class);
					
					//Check for server maintenance
					if (!history.getServer_maintenance().isStatus()) {

						updateOrderHistory(history);
					} else {

						isListLoading = false;
						updateFooterOnError();
						showToastMessage(history.getServer_maintenance().getMessage());
					}
				} catch (JsonGenerationException e) {
					e.printStackTrace();
					updateFooterOnError();
					showToastMessage(3);
				} catch (JsonMappingException e) {
					e.printStackTrace();
					updateFooterOnError();
					showToastMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					updateFooterOnError();
					showToastMessage(3);
				}

				// The refresh indicator is stopped only if it is running; the failure cases stop
				// it without checking.
				if (getPullToRefreshListView().isRefreshing()) {
					onPullToRefreshComplete();
				}
				break;

			case 3:
				isListLoading = false;
				onPullToRefreshComplete();
				showLoadingView(false);
				updateFooterOnError();
				showToastMessage(2);
				break;
			}
		}
	}
}
