/*
 * Holds one page's paging numbers, cart flag and rows. The fields are package-private so code in
 * this package can set them, while other code reads them only through the getters.
 */
package com.belvinor.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a menu, directory or search listing, as parsed by
 * {@link JSONResponseParseHandler#parseMenuResponse(String, boolean)}.
 */
public class MenuInfo {

	int currentPage;
	int totalPageCount;
	boolean usingCart;
	final List<MultiTierMenu> multiTierMenuList = new ArrayList<MultiTierMenu>();

	public int getCurrentPage() {
		return currentPage;
	}

	public List<MultiTierMenu> getMultiTierMenuList() {
		return multiTierMenuList;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public boolean isUsingCart() {
		return usingCart;
	}
}
