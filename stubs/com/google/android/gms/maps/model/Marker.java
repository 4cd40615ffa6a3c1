// Stand-in for the Google Maps library (its renderer and Play services can't run here): keeps what it is given, draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) { this.options = options; }
	public String getTitle() { return options.getTitle(); }
	public LatLng getPosition() { return options.getPosition(); }
	/** No info window is ever shown here. */
	public void hideInfoWindow() {}
}
