package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the Maps SDK's SupportMapFragment (a map renderer that can't be had): a fragment holding a plain MapView. */
public class SupportMapFragment extends Fragment {
	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(inflater.getContext());
		return mapView;
	}

	/** Null until the fragment has its view, as with the SDK. */
	public GoogleMap getMap() {
		return mapView == null ? null : mapView.getMap();
	}
}
