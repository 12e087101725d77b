package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the Maps SDK's MapView (a map renderer that can't be had): a plain view that shows its GoogleMap's
 * camera and markers as text. The lifecycle calls have nothing to do.
 */
public class MapView extends TextView {
	private final GoogleMap map = new GoogleMap(this);

	public MapView(Context context) {
		super(context);
		render(map);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		render(map);
	}

	/**
	 * Never null here, where the SDK's can be null until the map is ready.
	 */
	public GoogleMap getMap() {
		return map;
	}

	void render(GoogleMap map) {
		setText(map.toString());
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
