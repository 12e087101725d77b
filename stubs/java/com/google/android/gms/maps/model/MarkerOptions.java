package com.google.android.gms.maps.model;


public class MarkerOptions {
    public MarkerOptions() {  }
    public MarkerOptions icon(BitmapDescriptor bitmapDescriptor) { return null; }
    public MarkerOptions position(LatLng latLng) { return null; }
    public MarkerOptions snippet(String address) { return null; }
    public MarkerOptions title(String branchName) { return null; }
}
