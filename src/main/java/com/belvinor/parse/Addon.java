/*
 * Jackson bean for one add-on group. Field visibility ANY lets Jackson bind the private fields
 * directly, so selectedFacet needs no setter.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * An add-on group: offered with all its options in ProductOptions, chosen with the selected options in ProductItem.
 * A choice limit of 1 means one option is required.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Addon {

	private String caption;
	private int choiceLimit;
	/**
	 * Starts empty rather than null, so addSelectedFacet works on a fresh instance; the getter
	 * hands out this live list.
	 */
	private List<Options> selectedFacet = new ArrayList<Options>();

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getChoiceLimit() {
		return choiceLimit;
	}

	public void setChoiceLimit(int choiceLimit) {
		this.choiceLimit = choiceLimit;
	}

	public List<Options> getSelectedFacet() {
		return selectedFacet;
	}

	public void addSelectedFacet(Options option) {
		selectedFacet.add(option);
	}
}
