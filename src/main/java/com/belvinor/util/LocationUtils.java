/*
 * Measures from the device's location to a point and formats the result for a row. A missing
 * location becomes NaN, which getDistance turns into empty text.
 */
package com.belvinor.util;

import android.location.Location;

import java.util.Locale;

/**
 * Distances from the device's location to a place, for the list rows that show them.
 */
public class LocationUtils {

	private static final double METERS_PER_KM = 1000.0;
	private static final double METERS_PER_MILE = 1609.344;

	/**
	 * The distance in meters, along the earth's surface, from cLocation to the place; NaN when
	 * there is no current location.
	 */
	public static double getDistanceInMeters(double latitude, double longitude, Location cLocation) {
		if (cLocation == null) {
			return Double.NaN;
		}
		float[] results = new float[1];
		// distanceBetween writes meters into results[0]; a one-element array is enough, since
		// bearings go only into longer arrays.
		Location.distanceBetween(cLocation.getLatitude(), cLocation.getLongitude(), latitude, longitude, results);
		return results[0];
	}

	/**
	 * The distance as shown, in the given unit ("Km", otherwise miles) with one decimal, e.g.
	 * "2.5 Km"; "" for an unknown distance (NaN).
	 */
	public static String getDistance(double dist, String distanceUnit) {
		if (Double.isNaN(dist)) {
			return "";
		}
		// For example, 2500 m is 2.5 for "Km"; any other unit gives 2500 / 1609.344 ≈ 1.55,
		// printed as "1.6". Locale.US keeps the decimal point a dot.
		double value = dist / ("Km".equalsIgnoreCase(distanceUnit) ? METERS_PER_KM : METERS_PER_MILE);
		return String.format(Locale.US, "%.1f %s", value, distanceUnit);
	}
}
