/*
 * Adds a latitude/longitude pair to the inherited contact fields. Both default to 0.0, so an unset
 * point cannot be told apart from 0,0.
 */
package com.belvinor.parse;

/**
 * The delivery contact: the billing fields plus the point picked on the map.
 */
public class ShipTo extends BillingInfo {

	private double la;
	private double lo;

	public double getLa() {
		return la;
	}

	public void setLa(double la) {
		this.la = la;
	}

	public double getLo() {
		return lo;
	}

	public void setLo(double lo) {
		this.lo = lo;
	}
}
