package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK's BitmapDescriptorFactory (the map SDK can't be had). */
public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
