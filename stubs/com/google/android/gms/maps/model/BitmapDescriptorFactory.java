// Stand-in for the Google Maps library (its renderer and Play services can't run here): keeps what it is given, draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {}

	/**
	 * The resource id is ignored.
	 */
	public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(); }
}
