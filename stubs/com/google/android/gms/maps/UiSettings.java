// Stand-in for the Google Maps library (its renderer and Play services can't run here): keeps what it is given, draws nothing.
package com.google.android.gms.maps;

/**
 * Settings are ignored and not kept.
 */
public class UiSettings {
	public void setMyLocationButtonEnabled(boolean b) {}
	public void setCompassEnabled(boolean b) {}
	public void setZoomControlsEnabled(boolean b) {}
}
