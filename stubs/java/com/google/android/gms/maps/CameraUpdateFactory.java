package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngBounds(LatLngBounds latLngBounds, int i) { return null; }
    public static CameraUpdate newLatLngZoom(LatLng latLng, float f) { return null; }
}
