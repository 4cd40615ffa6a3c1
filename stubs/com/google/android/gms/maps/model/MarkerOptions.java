// Stand-in for the Google Maps library (its renderer and Play services can't run here): keeps what it is given, draws nothing.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng p) { position = p; return this; }
	public MarkerOptions title(String t) { title = t; return this; }
	/**
	 * The icon is ignored and not kept.
	 */
	public MarkerOptions icon(BitmapDescriptor i) { return this; }
	public LatLng getPosition() { return position; }
	public String getTitle() { return title; }
}
