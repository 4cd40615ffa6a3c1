// Stand-in for the Google Maps library (its renderer and Play services can't run here): keeps what it is given, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera;
	private OnMarkerClickListener listener;

	public Marker addMarker(MarkerOptions options) { Marker m = new Marker(options); markers.add(m); return m; }
	public void addPolyline(PolylineOptions options) { polylines.add(options); }
	public void clear() { markers.clear(); polylines.clear(); }
	/**
	 * Sets the position at once, with no animation.
	 */
	public void animateCamera(CameraUpdate update) { camera = update.posicao; }
	public void setOnMarkerClickListener(OnMarkerClickListener l) { listener = l; }
	/**
	 * Ignored, and the type is not kept.
	 */
	public void setMapType(int type) {}
	public void setMyLocationEnabled(boolean enabled) {}
	public UiSettings getUiSettings() { return uiSettings; }

	/**
	 * Not in the library; these getters let callers inspect what was added.
	 */
	public List<Marker> getMarkers() { return markers; }
	public List<PolylineOptions> getPolylines() { return polylines; }
	/** null until the camera is first moved. */
	public CameraPosition getCameraPosition() { return camera; }
	public OnMarkerClickListener getOnMarkerClickListener() { return listener; }
}
