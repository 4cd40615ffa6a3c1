// Stand-in for the Google Maps library (its renderer and Play services can't run here): keeps what it is given, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) { return new CameraUpdate(new CameraPosition(latLng, zoom)); }
}
