// Stand-in for the Google Maps library (its renderer and Play services can't run here): keeps what it is given, draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng... p) { for (LatLng l : p) points.add(l); return this; }
	/**
	 * Width and color are ignored and not kept.
	 */
	public PolylineOptions width(float w) { return this; }
	public PolylineOptions color(int c) { return this; }
	public List<LatLng> getPoints() { return points; }
}
