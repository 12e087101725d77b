/*
 * Read-only caption and fee that Jackson binds through field visibility. The fee stays 0.0 when
 * the JSON omits it.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ShippingFee {

	private String caption;
	private double fee;

	public String getCaption() {
		return caption;
	}

	public double getFee() {
		return fee;
	}
}
