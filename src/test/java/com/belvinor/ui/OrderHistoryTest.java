/*
 * Checks the Order History tab and the order detail screen, using orders placed through
 * OrderTest's static helpers (payByCash, start, tap, text, id, toast and the bag constants).
 * @Before loads the theme so the tab can be opened. history() opens the tab and waits for its
 * loader to hide, and detail() waits until the screen shows the order number from its intent.
 * Paging, failures and maintenance replies are driven by changing the API address, the backend's
 * data or the restaurant id.
 */
package com.belvinor.ui;

import static com.belvinor.ui.OrderTest.PICKUP_BAG;
import static com.belvinor.ui.OrderTest.SHIPPING_BAG;
import static com.belvinor.ui.OrderTest.id;
import static com.belvinor.ui.OrderTest.payByCash;
import static com.belvinor.ui.OrderTest.start;
import static com.belvinor.ui.OrderTest.tap;
import static com.belvinor.ui.OrderTest.text;
import static com.belvinor.ui.OrderTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.parse.OrderHistoryItem;
import com.belvinor.util.ALCSettings;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;

/** Order history and order detail, from the orders placed on the stand-in. */
public class OrderHistoryTest extends BackendTest {

	@Before
	public void restaurant() {
		loadTheme();
	}

	private OrderHistoryActivity history() {
		OrderHistoryActivity activity = openTab("Order History");
		// The loader hiding marks the first reply as handled, whether it brought rows, the empty
		// text or an error toast.
		waitUntil(() -> activity.findViewById(id("loading_view")).getVisibility() != View.VISIBLE);
		return activity;
	}

	private static String place(String bag) {
		// Keeps only the order number from the order info of payByCash's result.
		return payByCash(bag).getOrderInfo().getOrderNumber();
	}

	private static String row(OrderHistoryActivity activity, int row) {
		return ((OrderHistoryItem) activity.getListAdapter().getItem(row)).getOrderNumber();
	}

	/** The detail screen of this order, once its reply is shown. */
	private static OrderHistoryDetailActivity detail(Intent intent) {
		OrderHistoryDetailActivity screen = start(OrderHistoryDetailActivity.class, intent);
		// The shown number equalling the order.no extra means the detail reply has been applied.
		waitUntil(() -> intent.getStringExtra("order.no").equals(text(screen, "orderid_value")));
		return screen;
	}

	@Test
	public void historyListsThisDevicesOrdersNewestFirstInPages() {
		String first = place(PICKUP_BAG);
		String second = place(PICKUP_BAG);
		OrderHistoryActivity activity = history();
		assertEquals(2, activity.getListAdapter().getCount());
		// Newest first, so row 0 is the second order; joining both numbers checks the order of the
		// rows in one assert.
		assertEquals(second + first, row(activity, 0) + row(activity, 1));

		String third = place(PICKUP_BAG);
		// A refresh reloads page one: with three orders it shows two rows and offers "Show more",
		// so a page here holds two orders.
		activity.onRefresh(activity.getPullToRefreshListView());
		waitUntil(() -> third.equals(row(activity, 0)));
		assertEquals("Show more", text(activity, "footer_text"));
		tap(activity, "footer_layout");
		waitUntil(() -> activity.getListAdapter().getCount() == 3);
		assertEquals(first, row(activity, 2));
		assertEquals(View.GONE, activity.findViewById(id("footer_text")).getVisibility());
	}

	@Test
	public void failedShowMoreAsksForTheSamePageAgain() {
		String first = place(PICKUP_BAG);
		place(PICKUP_BAG);
		place(PICKUP_BAG);
		OrderHistoryActivity activity = history();
		// With the API unreachable, the footer goes back to "Show more". The retry must still
		// fetch page two, shown by the first order appearing as row 2.
		ALCSettings.API_URL = "http://127.0.0.1:1/";
		tap(activity, "footer_layout");
		waitUntil(() -> "Show more".equals(text(activity, "footer_text")));

		ALCSettings.API_URL = backend.url();
		tap(activity, "footer_layout");
		waitUntil(() -> activity.findViewById(id("footer_text")).getVisibility() == View.GONE);
		assertEquals(3, activity.getListAdapter().getCount());
		assertEquals(first, row(activity, 2));
	}

	@Test
	public void tappedOrderOpensItsDetail() {
		String number = place(PICKUP_BAG);
		ListView list = history().getPullToRefreshListView().getRefreshableView();
		// The list sits inside a pull-to-refresh wrapper, so the click position includes its
		// header views. The intent is read from the activity that owns the list.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		OrderHistoryDetailActivity screen = detail(shadowOf((OrderHistoryActivity) list.getContext()).getNextStartedActivity());
		assertEquals(number, text(screen, "orderid_value"));
		assertEquals("Received", text(screen, "status_value"));
		assertEquals("NZD 36.00", text(screen, "total_value"));
		assertEquals("Cash", text(screen, "payment_value"));
		assertEquals("City", text(screen, "branch_name"));
	}

	@Test
	public void readyReadsAsPickUpOrDeliveryState() {
		// Edits the third status entry of order 1001 in the shared backend data; the finally block
		// writes 1200 back into it afterwards.
		ObjectNode ready = (ObjectNode) backend.data("orders").get("1001").get("statuses").get(2);
		ready.put("after", 0);
		try {
			// The same status reads as pickup for a pickup bag and as delivery for a shipping bag.
			assertEquals("Ready for Pickup", text(detail(new Intent().putExtra("order.no", place(PICKUP_BAG))), "status_value"));
			assertEquals("Delivery in progress", text(detail(new Intent().putExtra("order.no", place(SHIPPING_BAG))), "status_value"));
		} finally {
			ready.put("after", 1200);
		}
	}

	@Test
	public void noOrdersMaintenanceAndFailuresAreShown() {
		OrderHistoryActivity activity = history();
		assertEquals(0, activity.getListAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(id("empty_id")).getVisibility());
		assertEquals("No Order History", text(activity, "empty_id"));

		// Restaurant 1002 answers with a maintenance message shown as a toast. An unknown
		// restaurant id gives the generic server error toast.
		loadTheme("1002");
		history();
		assertEquals("Online ordering is closed for maintenance.", toast());
		GlobalVariables.getInstance().setRestaurantId("9999");
		history();
		assertEquals("Unable to connect to the server. Please try again later.", toast());
	}
}
