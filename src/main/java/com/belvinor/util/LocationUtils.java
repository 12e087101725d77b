package com.belvinor.util;

import android.location.Location;

public class LocationUtils {
    public static String getDistance(double dist, String distanceUnit) { return null; }
    public static double getDistanceInMeters(double latitude, double longitude, Location cLocation) { return 0d; }
}
