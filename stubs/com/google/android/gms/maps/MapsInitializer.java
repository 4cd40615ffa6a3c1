// Stand-in for the Google Maps library (its renderer and Play services can't run here): keeps what it is given, draws nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	private MapsInitializer() {}

	/** Always succeeds (0, as the real library's success code). */
	public static int initialize(Context context) { return 0; }
}
