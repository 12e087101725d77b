/*
 * Jackson fills the type, caption and prices by field name. The list starts empty, so code that
 * takes the first price must first check that the list isn't empty.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * A product's prices: type "multiple" offers the list under the caption, any other type uses the first price.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class PriceInfo {

	private String type;
	private String caption;
	private List<Price> priceList = new ArrayList<Price>();

	public String getType() {
		return type;
	}

	public String getCaption() {
		return caption;
	}

	public List<Price> getPriceList() {
		return priceList;
	}
}
