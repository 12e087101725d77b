package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public Marker addMarker(MarkerOptions markerOptions) { return null; }
    public void animateCamera(CameraUpdate cameraUpdate) { }
    public void clear() { }
    public CameraPosition getCameraPosition() { return null; }
    public UiSettings getUiSettings() { return null; }
    public void moveCamera(CameraUpdate cameraUpdate) { }
    public void setMyLocationEnabled(boolean flag) { }
    public void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener onCameraChangeListener) { }
    public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener) { }
    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener onMarkerClickListener) { }
    public void setOnMyLocationButtonClickListener(GoogleMap.OnMyLocationButtonClickListener onMyLocationButtonClickListener) { }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
