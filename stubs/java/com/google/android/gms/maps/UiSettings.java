package com.google.android.gms.maps;

/** Stand-in for the Maps SDK's UiSettings (the map SDK can't be had): the plain map draws no zoom controls. */
public class UiSettings {
	boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
