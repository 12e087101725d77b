package com.belvinor.util;

import android.location.Location;

import java.util.Locale;

/**
 * Distances from the device's location, in metres, and as text in the restaurant's unit.
 */
public class LocationUtils {

	private static final double METRES_PER_MILE = 1609.344;

	/** For example 2450 metres gives "2.5 Km"; a unit "Miles" (any case) gives "1.5 Miles". */
	public static String getDistance(double dist, String distanceUnit) {
		double value = "Miles".equalsIgnoreCase(distanceUnit) ? dist / METRES_PER_MILE : dist / 1000;
		return String.format(Locale.ENGLISH, "%.1f %s", value, distanceUnit);
	}

	public static double getDistanceInMeters(double latitude, double longitude, Location cLocation) {
		float[] results = new float[1];
		Location.distanceBetween(cLocation.getLatitude(), cLocation.getLongitude(), latitude, longitude, results);
		return results[0];
	}
}
