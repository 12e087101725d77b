/*
 * Holds the seven order-screen labels, which Jackson fills from JSON keys of the same names. There
 * are only getters, and any label the reply lacks stays null.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * The server's labels for the order screens, in the language asked for; an empty label keeps the screen's own.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Language {

	/**
	 * Jackson matches these fields to keys by name, so renaming a field changes which key it
	 * reads.
	 */
	private String label_status;
	private String label_order_no;
	private String label_items;
	private String label_total;
	private String label_payment;
	private String label_branch;
	private String label_address;

	public String getLabel_status() {
		return label_status;
	}

	public String getLabel_order_no() {
		return label_order_no;
	}

	public String getLabel_items() {
		return label_items;
	}

	public String getLabel_total() {
		return label_total;
	}

	public String getLabel_payment() {
		return label_payment;
	}

	public String getLabel_branch() {
		return label_branch;
	}

	public String getLabel_address() {
		return label_address;
	}
}
