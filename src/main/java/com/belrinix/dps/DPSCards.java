/*
 * A serializable wrapper around one mutable list of saved cards; add appends without any check, so
 * the same billing ID can appear twice.
 */
package com.belrinix.dps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The saved cards, written as one object to the private file by Util. */
public class DPSCards implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<DPSCard> cards = new ArrayList<DPSCard>();

	public void add(DPSCard card) {
		cards.add(card);
	}

	/** The list itself, not a copy: the select screen's adapter removes from it. */
	public List<DPSCard> getCards() {
		return cards;
	}
}
