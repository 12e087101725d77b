package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's GoogleMap (a map renderer that can't be had): keeps its markers and camera in memory
 * and has its MapView show them as plain text. Camera changes are reported to the listener after the move, on the
 * main thread, as the SDK does.
 */
public class GoogleMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraChangeListener cameraChangeListener;
	private final MapView view;

	GoogleMap(MapView view) {
		this.view = view;
	}

	/**
	 * A missing position shows as null here, where the SDK throws IllegalArgumentException.
	 */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, new Runnable() {
			public void run() {
				view.render(GoogleMap.this);
			}
		});
		markers.add(marker);
		view.render(this);
		return marker;
	}

	public void clear() {
		markers.clear();
		view.render(this);
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, update.zoom < 0 ? camera.zoom : update.zoom);
		view.render(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(camera);
				}
			}
		});
	}

	/** The plain map has no animation: the camera jumps. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** The plain map has no location dot. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/** The plain map shows no info windows to tap. */
	public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
	}

	/** The plain map shows no markers to tap. */
	public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
	}

	/** The plain map has no my-location button. */
	public void setOnMyLocationButtonClickListener(GoogleMap.OnMyLocationButtonClickListener listener) {
	}

	/** What the plain map shows: its camera, then a line per marker. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("Map at " + camera.target + " zoom " + camera.zoom);
		for (Marker marker : markers) {
			text.append('\n').append(marker);
		}
		return text.toString();
	}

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
