/*
 * Jackson fills every field by its JSON key name. Only getters exist, so an order can't be changed
 * once it is parsed. OrderHistoryItem reuses these fields for history rows.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A placed order as the server keeps it. Times are Unix seconds; the total is the server's text.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class OrderInfo {

	private String orderNumber;
	/**
	 * Jackson maps by field name, so renaming a field changes the JSON key it reads.
	 */
	private String qrcode;
	private String status;
	/**
	 * Unix seconds; multiply by 1000 before passing to java.util.Date, so 90 becomes 90000 ms.
	 */
	private long orderDatetime;
	/**
	 * itemCount and totalPrice are kept as the server's text, not numbers.
	 */
	private String itemCount;
	private String currencyCode;
	private String totalPrice;
	private String paymentMethod;
	private String deliveryType;
	private long pickupDateTime;
	private String branchName;
	private String branchAddress;
	private String shippingAddress;
	private String comment;

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getQRCode() {
		return qrcode;
	}

	public String getStatus() {
		return status;
	}

	public long getOrderDatetime() {
		return orderDatetime;
	}

	public String getItemCount() {
		return itemCount;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public long getPickupDateTime() {
		return pickupDateTime;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getBranchAddress() {
		return branchAddress;
	}

	public String getShippingAddress() {
		return shippingAddress;
	}

	public String getComment() {
		return comment;
	}
}
