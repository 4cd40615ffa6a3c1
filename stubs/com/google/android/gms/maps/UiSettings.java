// Stand-in for the Google Maps library (its renderer and Play services can't run here): keeps what it is given, draws nothing.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean myLocationButton, compass, zoomControls;

	public void setMyLocationButtonEnabled(boolean b) { myLocationButton = b; }
	public void setCompassEnabled(boolean b) { compass = b; }
	public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
	public boolean isMyLocationButtonEnabled() { return myLocationButton; }
	public boolean isCompassEnabled() { return compass; }
	public boolean isZoomControlsEnabled() { return zoomControls; }
}
