/*
 * Tracks the device's location for the app and turns the current fix into an uppercase city name
 * for the map title. init registers this listener for GPS updates and seeds location from the
 * network provider's last known fix. If that fix exists, start asks the directions service for a
 * route whose origin and destination are both that fix, takes the city from its start address, and
 * then asks the open map fragment, through a static reference, to reset. getDistanceInfo is a
 * static helper that the list adapter also uses; it passes distance text, duration text and start
 * address to a CALL, or three empty strings when the response is missing or lacks those fields.
 * When a provider is re-enabled, App.APP.GPS is replaced by a fresh instance after 3 s.
 */
package localizacao;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.model.LatLng;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.NavegationFragmentsList;

import org.json.JSONObject;

public class GpsCurrent implements LocationListener {

    /**
     * Kept so the delayed replacement in onProviderEnabled can unregister this same listener.
     */
    LocationManager mlocManager;
    Context context;
    /**
     * Latest fix, or null before any fix and after a provider is disabled; other classes read it
     * through App.APP.GPS to decide whether GPS is available.
     */
    public Location location;
    /**
     * Default title shown until the address lookup yields a city.
     */
    public String cidade = "Localização";
    double latitude, longitude;
    public boolean entrou = false;

    /**
     * Registra o listener no GPS e usa a última localização conhecida da rede, se houver,
     * para buscar a cidade
     */
    public void init(Context c) {
        this.context = c;

        mlocManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // A minimum time of 1 ms and a distance of 0 m deliver every GPS fix, but
        // onLocationChanged only stores it, so the city is looked up only from init.
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 0, this);

        // Gives a starting fix at once, since the GPS listener may not report for a while.
        location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            try {
                // Must come before start, which reads location; any exception is swallowed and
                // leaves cidade at its default.
                onLocationChanged(location);
                start();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Entre aqui apos o onloc ter sido ativado
     */
    private void start() {
        try {
            // Origin and destination are the same point, so the route's start address is the
            // address of the current fix.
            LatLng meuLocal = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng lugar = new LatLng(location.getLatitude(), location.getLongitude());

            getDistanceInfo(meuLocal, lugar, new CALL() {
                @Override
                public void onComplete(String distancia, String time, String c) {
                    // Example: "A, B, City - ST, Country" splits into four parts, part 2 is " City
                    // - ST", and the text before the hyphen gives " CITY " with its spaces kept.
                    String[] partes = c.split(",");
                    // A failed lookup passes "", which splits into one part, so cidade keeps its
                    // previous value.
                    if (partes.length > 2) {
                        cidade = partes[2].split("-")[0].toUpperCase();
                    }
                    // After the city, so the open map's title shows it.
                    if (NavegationFragmentsList.localicacao != null) {
                        NavegationFragmentsList.localicacao.reset();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onProviderDisabled(String provider) {
        location = null;
        // Uses the context stored by init, so init must have run first.
        Toast.makeText(context, "Ative o GPS!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderEnabled(String provider) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Replaces the shared instance after 3 s so init runs again with the provider
                // enabled. The replaced instance stops listening.
                mlocManager.removeUpdates(GpsCurrent.this);
                App.APP.GPS = new GpsCurrent();
                App.APP.GPS.init(App.APP.getApplicationContext());
            }
        }, 3000);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Pega a distância, o tempo e o endereço de partida pela API de direções do Google
     */
    public static void getDistanceInfo(LatLng meuLocal, LatLng lugar, final CALL call) {
        // The URL is the resource base followed by
        // "json?origin=lat,lng&destination=lat,lng&mode=driving&sensor=false", with coordinates
        // written by double-to-string.
        String url = App.APP.getString(R.string.url_direcoes) + "json?origin=" +
                meuLocal.latitude + "," + meuLocal.longitude + "&destination=" +
                lugar.latitude + "," + lugar.longitude + "&mode=driving&sensor=false";

        App.aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    try {
                        // Only the first route and its first leg are read; an empty routes array
                        // or a missing field throws and takes the empty-string path.
                        String distancia = json.getJSONArray("routes").getJSONObject(0)
                                .getJSONArray("legs").getJSONObject(0)
                                .getJSONObject("distance").getString("text");
                        String tempo = json.getJSONArray("routes").getJSONObject(0)
                                .getJSONArray("legs").getJSONObject(0)
                                .getJSONObject("duration").getString("text");
                        String cidade = json.getJSONArray("routes").getJSONObject(0)
                                .getJSONArray("legs").getJSONObject(0)
                                .getString("start_address");

                        call.onComplete(distancia, tempo, cidade);
                    } catch (Exception e) {
                        // If the callback throws on the empty strings, it is called once more, and
                        // a second throw propagates.
                        try {
                            call.onComplete("", "", "");
                        } catch (Exception e1) {
                            call.onComplete("", "", "");
                        }
                    }
                } else
                    try {
                        call.onComplete("", "", "");
                    } catch (Exception e1) {
                        call.onComplete("", "", "");
                    }
            }
        });
    }

    /**
     * Receives distance text, duration text and start address; empty strings signal failure.
     */
    public interface CALL {
        public void onComplete(String distancia, String time, String city);
    }

}
