/*
 * Mutable order state that builds up in steps. Items are appended first, then check-out setters
 * record the delivery type, branch, contact, shipping, pickup, comment and payment choice. The
 * whole bag is handed between screens as a Parcelable, through the CREATOR built by
 * JsonParcelable's creator helper.
 */
package com.belvinor.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * The order being put together: its items and, from check-out on, the delivery, contact and payment choices.
 */
public class ShoppingBag extends JsonParcelable {

	/**
	 * Android looks up this static CREATOR field by name to rebuild the bag from a Parcel, so it
	 * must stay public, static and named CREATOR.
	 */
	public static final Creator<ShoppingBag> CREATOR = creator(ShoppingBag.class);

	/**
	 * Never null, even from the start. getItems returns this live list, so changes made through it
	 * alter the bag just as addProductItem does.
	 */
	private List<ProductItem> items = new ArrayList<ProductItem>();
	private String currencyCode;
	/**
	 * Stored as given and never recomputed from items. Callers must keep it in step whenever they
	 * change the item list.
	 */
	private double totalPrice;
	private String deliveryType;
	private String selectedBranch;
	private ShippingInfo shippingInfo;
	private BillingInfo billingInfo;
	private PickupInfo pickupInfo;
	private String comment;
	private String selectedPaymentMethod;

	public List<ProductItem> getItems() {
		return items;
	}

	public void addProductItem(ProductItem productItem) {
		items.add(productItem);
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public String getSelectedBranch() {
		return selectedBranch;
	}

	public void setSelectedBranch(String selectedBranch) {
		this.selectedBranch = selectedBranch;
	}

	public ShippingInfo getShippingInfo() {
		return shippingInfo;
	}

	public void setShippingInfo(ShippingInfo shippingInfo) {
		this.shippingInfo = shippingInfo;
	}

	public BillingInfo getBillingInfo() {
		return billingInfo;
	}

	public void setBillingInfo(BillingInfo billingInfo) {
		this.billingInfo = billingInfo;
	}

	public void setPickupInfo(PickupInfo pickupInfo) {
		this.pickupInfo = pickupInfo;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSelectedPaymentMethod(String selectedPaymentMethod) {
		this.selectedPaymentMethod = selectedPaymentMethod;
	}
}
