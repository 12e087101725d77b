/*
 * Holds the coupon list, which starts empty and is filled through the list the getter returns.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/**
 * The coupons of a restaurant, in the order the server sends them.
 */
public class Promotions {

	private ArrayList<PromotionInfo> promotionInfoList = new ArrayList<PromotionInfo>();

	public ArrayList<PromotionInfo> getPromotionInfoList() { return promotionInfoList; }
}
