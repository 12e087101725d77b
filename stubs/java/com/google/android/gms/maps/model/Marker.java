package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK's Marker (the map SDK can't be had): a marker of the plain map, and its info window state. */
public class Marker {
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	/** One line of the plain map: the title, the snippet and the position; a shown info window is marked "*". */
	@Override
	public String toString() {
		return (infoWindowShown ? "* " : "") + options.title + " - " + options.snippet + " " + options.position;
	}
}
