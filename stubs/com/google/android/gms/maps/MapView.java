// Stand-in for the Google Maps library (its renderer and Play services can't run here): keeps what it is given, draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final GoogleMap mapa = new GoogleMap();

	public MapView(Context context) { super(context); }
	public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

	/**
	 * Lifecycle calls do nothing here, and getMap always returns the same map.
	 */
	public void onCreate(Bundle savedInstanceState) {}
	public void onResume() {}
	public void onDestroy() {}
	public GoogleMap getMap() { return mapa; }
}
