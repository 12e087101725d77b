/*
 * A bag line that travels as JSON through JsonParcelable and is built up with setters as the
 * shopper picks a price and add-ons. Quantity is text and starts at "1". The subtotal is stored as
 * set and is not worked out here from the price, add-ons and quantity.
 */
package com.belvinor.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of the shopping bag: a product with its chosen price, add-on options and quantity.
 */
public class ProductItem extends JsonParcelable {

	public static final Creator<ProductItem> CREATOR = creator(ProductItem.class);

	private String productId;
	private String productName;
	private String quantity = "1";
	private Price selectedPrice;
	private double subTotalPrice;
	private List<Addon> selectedAddons = new ArrayList<Addon>();

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public Price getSelectedPrice() {
		return selectedPrice;
	}

	public void setSelectedPrice(Price selectedPrice) {
		this.selectedPrice = selectedPrice;
	}

	public double getSubTotalPrice() {
		return subTotalPrice;
	}

	public void setSubTotalPrice(double subTotalPrice) {
		this.subTotalPrice = subTotalPrice;
	}

	public List<Addon> getSelectedAddons() {
		return selectedAddons;
	}

	/**
	 * Appends, so adding the same add-on twice keeps two entries; getSelectedAddons returns this
	 * same list.
	 */
	public void addSelectedAddon(Addon addon) {
		selectedAddons.add(addon);
	}
}
