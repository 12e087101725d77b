package com.belvinor.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.parse.OrderHistoryItem;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

import java.util.ArrayList;

/**
 * Rows of the order history: status icon, order number, date with total, and status.
 */
public class OrderHistoryAdapter extends BaseAdapter {

	private final FragmentActivity mActivity;
	private final ArrayList<OrderHistoryItem> mOrderHistoryList = new ArrayList<OrderHistoryItem>();

	public OrderHistoryAdapter(FragmentActivity activity) {
		mActivity = activity;
	}

	public void addOrderHistoryItem(OrderHistoryItem item) {
		mOrderHistoryList.add(item);
	}

	public void clearOrderHistoryList() {
		mOrderHistoryList.clear();
	}

	public int getCount() {
		return mOrderHistoryList.size();
	}

	public OrderHistoryItem getItem(int position) {
		return mOrderHistoryList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = mActivity.getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "order_history_list_item"), parent, false);
		}
		OrderHistoryItem item = getItem(position);

		((ImageView) row.findViewById(ALCUtils.getResourceId("id", "status_icon"))).setImageResource(ALCUtils
				.getOrderStatusIconResourceId(item.getStatus()));
		setText(row, "list_title", String.format("Order No. %s", item.getOrderNumber()), ALCSettings.TITLE_FONT_COLOR);
		setText(row, "list_desc", String.format("%s\n%s %s", DateUtils.getFormattedSystemTime("dd MMM yyyy, hh:mmaa",
				item.getOrderDatetime() * 1000L), item.getCurrencyCode(), item.getTotalPrice()), ALCSettings.DESCRIPTION_FONT_COLOR);
		setText(row, "status", item.getStatus(), ALCSettings.DESCRIPTION_FONT_COLOR);
		return row;
	}

	private void setText(View row, String id, String text, int color) {
		TextView textView = (TextView) row.findViewById(ALCUtils.getResourceId("id", id));
		textView.setTextColor(color);
		textView.setText(text);
	}
}
