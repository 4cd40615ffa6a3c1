/*
 * Shows a map route from the device's GPS position to a store whose latitude and longitude arrive
 * as the "p1" and "p2" arguments. INICIALIZE hides the keyboard, starts the MapView, sets up the
 * header and calls initMap. initMap moves the camera and, only when a GPS location exists,
 * schedules initMarks after 500 ms. initMarks places both markers, asks GpsCurrent for distance
 * and time text, and after a further 2000 ms runs traceRouteTask. That task fetches driving
 * directions off the main thread and draws them as a polyline.
 */
package localizacao;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.androidquery.AQuery;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.Fonts;
import utils.FragmentCustom;
import utils.GMapV2Direction;

import java.util.ArrayList;

import main.Main;
import main.Topo;

import org.w3c.dom.Document;

public class Rota extends FragmentCustom implements GoogleMap.OnMarkerClickListener {
    
	 
	/**
	 * Static, so the list adapter sets it before creating the fragment; it is used only as the
	 * analytics label.
	 */
	public static String TITLE = "";
	MapView mMapView;
	private AQuery aq;
	private GoogleMap myMap;
	private GMapV2Direction directionHelper;
	Topo topo;

	public Rota() {
		setId(R.layout.rota);
	}

	@Override
	public void INICIALIZE(Bundle savedInstanceState) {
		super.INICIALIZE(savedInstanceState);

		try{
			// Hides the keyboard left open by the search screen; getCurrentFocus may return null,
			// which the catch absorbs.
			InputMethodManager inputManager = (InputMethodManager)
			Main.INSTANCE.getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(Main.INSTANCE.getCurrentFocus().getWindowToken(), 
			InputMethodManager.HIDE_NOT_ALWAYS);
		
		}catch(Exception e){};
		
		try {
			aq = new AQuery(rootView);
			
		try{
				App.APP.addGoogleAnEvent("Navegação", "View", TITLE, "Rota");
			}catch(Exception e){};
			
			Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.distancia).getTextView() , Typeface.NORMAL);
			
			mMapView = (MapView) rootView.findViewById(R.id.mapView);

			// MapView needs its host's lifecycle calls forwarded: onCreate and onResume here,
			// onDestroy in this fragment's onDestroy.
			mMapView.onCreate(savedInstanceState);
			mMapView.onResume();
			
		} catch (Exception e) {
		}

		try {
			
			topo = new Topo(aq);
			topo.initBack();
			topo.removeDir();
			topo.setTitle("ROTA");
			
		} catch (Exception e) {
		}

		try {
			
				initMap();
		} catch (Exception e) {
			
			// Logs initMap failures; initEvents below still runs, so the back button keeps
			// working.
			Log.e("ERRO", e.getMessage());}

		initEvents();
	}

	private void initEvents() {
		
		aq.id(R.id.topoClickEsquerda).clicked( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				getFragmentManager().popBackStack();
				Main.INSTANCE.nav.removeItemBack();
				
			}
		});
	}

	private void initMap() {
		
		try{
			rootView.findViewById(R.id.btnMapa).setOnClickListener( new View.OnClickListener() {

			    @Override
			    public void onClick(View v) {
			    	
				    // Hands off to the Maps app with driving directions to the store's
				    // coordinates, for example daddr=-23.5,-46.6 (), with the component set
				    // explicitly to the Maps activity.
				    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				 	   Uri.parse("http://maps.google.com/maps?f=d&daddr="+getArguments().getDouble("p1")+","+getArguments().getDouble("p2")+" ()"));
				 intent.setComponent(new ComponentName("com.google.android.apps.maps","com.google.android.maps.MapsActivity"));
				 getActivity().startActivity(intent);
				 
			    }
		
			});
		 }catch(Exception e){}
		try {
			// Initialises the Maps library before BitmapDescriptorFactory is used for the marker
			// icons.
			MapsInitializer.initialize(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

			myMap = mMapView.getMap();
			myMap.setOnMarkerClickListener(this);
			directionHelper = new GMapV2Direction();
			
			
			myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			myMap.getUiSettings().setCompassEnabled(true);
			myMap.getUiSettings().setZoomControlsEnabled(true);

			// Without a location fix the camera stays put and no markers, distance text or route
			// are added.
			if (App.APP.GPS.location != null) {
				LatLng cameraFocus = new LatLng(App.APP.GPS.location.getLatitude(),
						App.APP.GPS.location.getLongitude());

				// Centres the camera on the device at zoom 13.
				myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						cameraFocus, 13));

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							initMarks();
						} catch (Exception e) {
							Log.e("ERRO", e.getMessage());
						}
					}
				}, 500);
			}
	
	}

	private void initMarks() {

		// p1 is the store's latitude and p2 its longitude, as put in the bundle by the list
		// adapter.
		final 	LatLng meuLocal = new LatLng(App.APP.GPS.location.getLatitude(),App.APP.GPS.location.getLongitude());
		final 	LatLng lugar = new LatLng(getArguments().getDouble("p1"), getArguments().getDouble("p2"));
		
		MarkerOptions marker1 = new MarkerOptions().position(new LatLng(
				meuLocal.latitude, meuLocal.longitude));

		marker1.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.mapa_pino_44));
		

		MarkerOptions marker2 = new MarkerOptions().position(new LatLng(
				lugar.latitude, lugar.longitude));

		marker2.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.mapa_pino_44));
		
		
		// Both markers use the same pin icon; their info windows are kept closed.
		myMap.addMarker(marker1).hideInfoWindow();
		myMap.addMarker(marker2).hideInfoWindow();
		
		GpsCurrent.getDistanceInfo(meuLocal, lugar, new GpsCurrent.CALL() {
			
			@Override
			public void onComplete(String distancia, String time, String cidade) {
				
				Log.e("Distancia", distancia);
				Log.e("Time", time);
				Log.e("---","---");
		
				// Shows time before distance, for example "12 min (5 km)".
				aq.id(R.id.distancia).getTextView().setText(time + " (" + distancia + ")");
				
			}
		});
		
		// the route is drawn after a delay so the markers are placed first
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Index 0 is the origin and index 1 the destination, matching how doInBackground
				// reads them.
				new traceRouteTask().execute(new LatLng[]{meuLocal, lugar});
			}
		}, 2000);
	
	}

	public class traceRouteTask extends
			AsyncTask<LatLng, Void, PolylineOptions> {
		/**
		 * Returns null when the directions document is missing or any step throws, so nothing is
		 * drawn.
		 */
		protected PolylineOptions doInBackground(LatLng... points) {
			PolylineOptions rectLine = null;
			try{
				
				LatLng fromPosition = points[0];
				LatLng toPosition = points[1];
				Document doc = directionHelper.getDocument(fromPosition, toPosition,
						"driving");
				
				if(doc == null){
					return null;
				}
				
				ArrayList<LatLng> directionPoint = directionHelper.getDirection(doc);
				// The path is drawn 12 pixels wide, and its points are added in the order the
				// directions give them.
				rectLine = new PolylineOptions().width(12).color(
						Color.parseColor("#287ef2"));

				for (int i = 0; i < directionPoint.size(); i++) {
					rectLine.add(directionPoint.get(i));
				}
			
			}catch(Exception e){
				rectLine = null;
			}
			return rectLine;
		}

		@Override
		protected void onPostExecute(PolylineOptions rectLine) {
			
			// A null result means the route lookup failed, and the map is left with only its
			// markers.
			if(rectLine != null){
				try{
					myMap.addPolyline(rectLine);
					}catch(Exception e){}
			}
		}
	}

	@Override
	public void onDestroy() {
		
		try{
		mMapView.onDestroy();
		// Clears the map's overlays and drops the reference after the MapView is destroyed; errors
		// here are ignored.
		myMap.clear();
		myMap = null;
		}catch(Exception e){}
		
		super.onDestroy();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Returning true consumes the click, so the map skips its default behaviour of opening the
		// info window and moving the camera.
		return true;
	}

}
