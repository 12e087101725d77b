/*
 * Carries the ordering settings between screens as JSON through JsonParcelable. The lists start
 * empty, so JSON that omits them leaves empty lists rather than null.
 */
package com.belvinor.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * The restaurant's ordering settings, sent with the product options and cached by MenuOrderCache.
 */
public class MenuOrderSettings extends JsonParcelable {

	/**
	 * Built by creator with this class, so a parcel holding this bean's JSON reads back as
	 * MenuOrderSettings.
	 */
	public static final Creator<MenuOrderSettings> CREATOR = creator(MenuOrderSettings.class);

	private String currencyCode;
	private String currencySymbol;
	/**
	 * Primitive fields keep 0 when the JSON omits them, so a missing currencyDecimal or
	 * freeShippingAmount reads as 0.
	 */
	private int currencyDecimal;
	private String instruction_message;
	private List<DeliveryType> deliveryTypeList = new ArrayList<DeliveryType>();
	private ArrayList<Branches> branches = new ArrayList<Branches>();
	private List<ShippingFee> shippingFees = new ArrayList<ShippingFee>();
	private double freeShippingAmount;
	private List<String> paymentMethods = new ArrayList<String>();
	/**
	 * dpsUsername and dpsPassword are held as plain strings and returned as they are.
	 */
	private String dpsUsername;
	private String dpsPassword;

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public int getCurrencyDecimal() {
		return currencyDecimal;
	}

	public String getInstruction_message() {
		return instruction_message;
	}

	public List<DeliveryType> getDeliveryTypeList() {
		return deliveryTypeList;
	}

	public ArrayList<Branches> getBranches() {
		return branches;
	}

	public List<ShippingFee> getShippingFees() {
		return shippingFees;
	}

	public double getFreeShippingAmount() {
		return freeShippingAmount;
	}

	public List<String> getPaymentMethods() {
		return paymentMethods;
	}

	public String getDpsUsername() {
		return dpsUsername;
	}

	public String getDpsPassword() {
		return dpsPassword;
	}
}
