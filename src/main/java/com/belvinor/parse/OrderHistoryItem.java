package com.belvinor.parse;

/**
 * A row of the order history: the order as in OrderInfo.
 */
public class OrderHistoryItem extends OrderInfo {
}
