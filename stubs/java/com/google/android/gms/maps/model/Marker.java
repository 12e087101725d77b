package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK's Marker (the map SDK can't be had): a marker of the plain map, and its info window state. */
public class Marker {
	private final MarkerOptions options;
	private final Runnable onChange;
	private boolean infoWindowShown;

	/** onChange redraws the map that shows this marker. */
	public Marker(MarkerOptions options, Runnable onChange) {
		this.options = options;
		this.onChange = onChange;
	}

	public void showInfoWindow() {
		// Never cleared; the SDK shows one info window at a time.
		infoWindowShown = true;
		onChange.run();
	}

	/** One line of the plain map: the title, the snippet and the position; a shown info window is marked "*". */
	@Override
	public String toString() {
		return (infoWindowShown ? "* " : "") + options.title + " - " + options.snippet + " " + options.position;
	}
}
