// Stand-in for the Google Maps library (its renderer and Play services can't run here): keeps what it is given, draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private float width = 10;
	private int color = 0xff000000;

	public PolylineOptions add(LatLng... p) { for (LatLng l : p) points.add(l); return this; }
	public PolylineOptions width(float w) { width = w; return this; }
	public PolylineOptions color(int c) { color = c; return this; }
	public List<LatLng> getPoints() { return points; }
	public float getWidth() { return width; }
	public int getColor() { return color; }
}
