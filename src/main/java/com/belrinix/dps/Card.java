/*
 * Holds one payment card in one of two exclusive shapes: the one-argument constructor sets only
 * the billing ID, and the three-argument one sets only number, expiry and CVV, so the other
 * shape's fields stay null.
 */
package com.belrinix.dps;

/**
 * The card a payment is made with: either a saved card known to DPS only by its billing ID (a
 * recurring payment), or the full details typed on the new-card screen.
 */
public class Card {
	private String dpsBillingID;
	private String cardNumber;
	private String expiryDate;
	private String cvv;

	public Card(String dpsBillingID) {
		this.dpsBillingID = dpsBillingID;
	}

	/** expiryDate is MMYY, as PxPost's DateExpiry takes it. */
	public Card(String cardNumber, String expiryDate, String cvv) {
		this.cardNumber = cardNumber;
		this.expiryDate = expiryDate;
		this.cvv = cvv;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCvv() {
		return cvv;
	}

	public String getDPSBillingID() {
		return dpsBillingID;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	/**
	 * True only for a card built with the one-argument constructor, because the three-argument one
	 * leaves dpsBillingID null.
	 */
	public boolean isRecurringPayment() {
		return dpsBillingID != null;
	}
}
