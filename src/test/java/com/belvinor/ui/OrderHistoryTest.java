package com.belvinor.ui;

import static com.belvinor.ui.OrderTest.PICKUP_BAG;
import static com.belvinor.ui.OrderTest.SHIPPING_BAG;
import static com.belvinor.ui.OrderTest.id;
import static com.belvinor.ui.OrderTest.payByCash;
import static com.belvinor.ui.OrderTest.start;
import static com.belvinor.ui.OrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvinor.BackendTest;
import com.belvinor.GlobalVariables;
import com.belvinor.parse.OrderHistoryItem;
import com.belvinor.util.ALCUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Order history and order detail, from the orders placed on the stand-in. */
public class OrderHistoryTest extends BackendTest {

	@Before
	public void restaurant() {
		loadTheme();
	}

	private OrderHistoryActivity history() {
		OrderHistoryActivity activity = openTab("Order History");
		waitUntil(() -> activity.findViewById(id("loading_view")).getVisibility() != View.VISIBLE);
		return activity;
	}

	private static ListView list(OrderHistoryActivity activity) {
		return activity.getPullToRefreshListView().getRefreshableView();
	}

	private static String orderNumber(OrderHistoryActivity activity, int row) {
		return ((OrderHistoryItem) activity.getListAdapter().getItem(row)).getOrderNumber();
	}

	@Test
	public void historyListsThisDevicesOrdersNewestFirstInPages() {
		String first = payByCash(PICKUP_BAG).getOrderInfo().getOrderNumber();
		String second = payByCash(PICKUP_BAG).getOrderInfo().getOrderNumber();
		OrderHistoryActivity activity = history();
		assertEquals(2, activity.getListAdapter().getCount());
		assertEquals(second, orderNumber(activity, 0));
		assertEquals(first, orderNumber(activity, 1));

		String third = payByCash(PICKUP_BAG).getOrderInfo().getOrderNumber();
		activity.onRefresh(activity.getPullToRefreshListView());
		waitUntil(() -> third.equals(orderNumber(activity, 0)));
		assertEquals("Show more", text(activity, "footer_text"));
		activity.findViewById(id("footer_layout")).performClick();
		waitUntil(() -> activity.getListAdapter().getCount() == 3);
		assertEquals(first, orderNumber(activity, 2));
		assertEquals(View.GONE, activity.findViewById(id("footer_text")).getVisibility());
	}

	@Test
	public void tappedOrderOpensItsDetail() {
		String number = payByCash(PICKUP_BAG).getOrderInfo().getOrderNumber();
		OrderHistoryActivity activity = history();
		list(activity).performItemClick(null, list(activity).getHeaderViewsCount(), 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(number, detail.getStringExtra("order.no"));
		OrderHistoryDetailActivity screen = start(OrderHistoryDetailActivity.class, detail);
		waitUntil(() -> number.equals(text(screen, "orderid_value")));
		assertEquals("Received", text(screen, "status_value"));
		assertEquals("NZD 36.00", text(screen, "total_value"));
		assertEquals("Cash", text(screen, "payment_value"));
		assertEquals("City", text(screen, "branch_name"));
	}

	@Test
	public void readyReadsAsPickUpOrDeliveryState() {
		ObjectNode ready = (ObjectNode) backend.data("orders").get("1001").get("statuses").get(2);
		ready.put("after", 0);
		try {
			String pickUp = payByCash(PICKUP_BAG).getOrderInfo().getOrderNumber();
			String delivery = payByCash(SHIPPING_BAG).getOrderInfo().getOrderNumber();
			for (String[] order : new String[][] { { pickUp, "Ready for Pickup" }, { delivery, "Delivery in progress" } }) {
				OrderHistoryDetailActivity screen = start(OrderHistoryDetailActivity.class, new Intent().putExtra("order.no", order[0]));
				waitUntil(() -> order[0].equals(text(screen, "orderid_value")));
				assertEquals(order[1], text(screen, "status_value"));
			}
		} finally {
			ready.put("after", 1200);
		}
	}

	@Test
	public void noOrdersMaintenanceAndFailuresAreShown() {
		OrderHistoryActivity activity = history();
		assertEquals(0, activity.getListAdapter().getCount());
		assertEquals("No Order History", text(activity, "empty_id"));
		assertEquals(View.VISIBLE, activity.findViewById(id("empty_id")).getVisibility());

		loadTheme("1002");
		history();
		assertEquals("Online ordering is closed for maintenance.", ShadowToast.getTextOfLatestToast());

		GlobalVariables.getInstance().setRestaurantId("9999");
		String failed = activity.getString(ALCUtils.getResourceId("string", "server_error"));
		history();
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
	}
}
