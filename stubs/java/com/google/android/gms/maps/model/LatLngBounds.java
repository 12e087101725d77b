package com.google.android.gms.maps.model;


public class LatLngBounds {

    public static class Builder {
        public Builder() {  }
        public LatLngBounds build() { return null; }
        public LatLngBounds.Builder include(LatLng latLng) { return null; }
    }
}
