package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK's BitmapDescriptor (the map SDK can't be had): names the marker image resource. */
public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
