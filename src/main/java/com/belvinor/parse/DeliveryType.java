/*
 * Read-only Jackson bean: field visibility ANY fills the private fields straight from the reply,
 * and there are no setters.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A way to get the order: type "pickup" or "shipping", with the name shown.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class DeliveryType {

	private String name;
	private String type;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
