package com.google.android.gms.maps.model;


public class CameraPosition {
    public LatLng target;
}
