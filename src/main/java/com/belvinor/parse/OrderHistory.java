/*
 * Jackson fills the page numbers, rows and maintenance notice by their JSON key names. items
 * starts empty, so a page without rows gives an empty list.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of this device's orders, newest first; pages count from 0.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class OrderHistory {

	/**
	 * The field names mix styles, as in current_page and totalPageNumber, because each must match
	 * its JSON key exactly.
	 */
	private int current_page;
	private int totalPageNumber;
	private List<OrderHistoryItem> items = new ArrayList<OrderHistoryItem>();
	private ServerMaintainance server_maintenance;

	public int getCurrent_page() {
		return current_page;
	}

	public int getTotalPageNumber() {
		return totalPageNumber;
	}

	public List<OrderHistoryItem> getItems() {
		return items;
	}

	public ServerMaintainance getServer_maintenance() {
		return server_maintenance;
	}
}
