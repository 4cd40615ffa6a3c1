// Stand-in for the Google Maps library (its renderer and Play services can't run here): keeps what it is given, draws nothing.
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Stores values as given, while the library clamps latitude and wraps longitude into range.
	 */
	public LatLng(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; }

	@Override public boolean equals(Object o) {
		if (!(o instanceof LatLng)) return false;
		LatLng l = (LatLng) o;
		return Double.compare(latitude, l.latitude) == 0 && Double.compare(longitude, l.longitude) == 0;
	}
	@Override public int hashCode() { return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode(); }
	@Override public String toString() { return "lat/lng: (" + latitude + "," + longitude + ")"; }
}
