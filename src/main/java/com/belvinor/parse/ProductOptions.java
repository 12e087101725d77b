/*
 * The choices for one product, filled by Jackson: a PriceInfo, the add-ons and a note. The add-on
 * list starts empty, and PriceInfo stays null if the reply omits it.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ProductOptions {

	private PriceInfo priceInfo;
	private List<Addon> addonList = new ArrayList<Addon>();
	private String note;

	public PriceInfo getPriceInfo() {
		return priceInfo;
	}

	public List<Addon> getAddonList() {
		return addonList;
	}

	public String getNote() {
		return note;
	}
}
