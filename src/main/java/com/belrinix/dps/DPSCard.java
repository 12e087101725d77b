/*
 * An immutable, serializable record of a saved card, identified by its billing ID alone; the name
 * and the masked number are carried for display and take no part in equality or hashing.
 */
package com.belrinix.dps;

import java.io.Serializable;

/**
 * A card saved after a paid new-card payment: the billing ID DPS returned, with the card name and
 * the masked number from the same reply for the list. Two instances are equal when their billing
 * IDs are, because the saved list is read fresh from its file each time.
 */
public class DPSCard implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String dpsBillingID;
	private final String cardName;
	private final String cardNumber;

	public DPSCard(String dpsBillingID, String cardName, String cardNumber) {
		this.dpsBillingID = dpsBillingID;
		this.cardName = cardName;
		this.cardNumber = cardNumber;
	}

	public String getCardName() {
		return cardName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getDPSBillingID() {
		return dpsBillingID;
	}

	@Override
	public boolean equals(Object o) {
		// Compares billing IDs only, so two cards with different names but the same ID are equal.
		// dpsBillingID must be non-null, because both this and hashCode call methods on it.
		return o instanceof DPSCard && dpsBillingID.equals(((DPSCard) o).dpsBillingID);
	}

	@Override
	public int hashCode() {
		return dpsBillingID.hashCode();
	}
}
