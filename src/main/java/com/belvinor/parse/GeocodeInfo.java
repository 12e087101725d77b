/*
 * Filled by parseGeocodeResponse through package-private fields. lat and lng stay 0.0 when there
 * was no result, so check the address for null first.
 */
package com.belvinor.parse;

/**
 * The first result of a geocoding reply; the formatted address is null when there was no result.
 */
public class GeocodeInfo {

	String status;
	String formattedAddress;
	double lat;
	double lng;

	public String getStatus() {
		return status;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
