/*
 * An immutable holder of one payment's amount and currency as given strings, its description, and
 * the PxPost username and password. Nothing is parsed or checked, so null extras pass through as
 * null.
 */
package com.belrinix.dps;

/** One payment: what is charged, for what, and the PxPost account it is charged through. */
public class Transaction {
	private final String amount;
	private final String currency;
	private final String description;
	private final String userName;
	private final String password;

	public Transaction(String amount, String currency, String description, String userName, String password) {
		this.amount = amount;
		this.currency = currency;
		this.description = description;
		this.userName = userName;
		this.password = password;
	}

	public String getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}

	public String getPassword() {
		return password;
	}

	public String getUserName() {
		return userName;
	}
}
