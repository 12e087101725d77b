/*
 * Pairs the delivery contact with its fee. Jackson fills both fields directly, and the setters let
 * check-out code attach them. Both stay null until set.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ShippingInfo {

	private ShipTo shipTo;
	private ShippingFee shippingFee;

	public ShipTo getShipTo() {
		return shipTo;
	}

	public void setShipTo(ShipTo shipTo) {
		this.shipTo = shipTo;
	}

	public ShippingFee getShippingFee() {
		return shippingFee;
	}

	public void setShippingFee(ShippingFee shippingFee) {
		this.shippingFee = shippingFee;
	}
}
