/*
 * Passed between screens as JSON through JsonParcelable, nesting the maintenance notice, the
 * labels and the order. A nested object that the reply lacks stays null.
 */
package com.belvinor.parse;

/**
 * The server's answer about one placed order (on placing it, and in the order history detail).
 */
public class OrderComplete extends JsonParcelable {

	/**
	 * Reads the parcel string back as an OrderComplete.
	 */
	public static final Creator<OrderComplete> CREATOR = creator(OrderComplete.class);

	private boolean success;
	private ServerMaintainance server_maintenance;
	private Language language;
	private OrderInfo orderInfo;

	public boolean isSuccess() {
		return success;
	}

	public ServerMaintainance getServer_maintenance() {
		return server_maintenance;
	}

	public Language getLanguage() {
		return language;
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}
}
