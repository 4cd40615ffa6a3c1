/*
 * Shows active stores on a map around the device's fix and leads to route, list and search
 * screens. INICIALIZE prepares the MapView, sets the title bar to the current city and calls
 * initMap. initMap configures the map and centres it on the fix. With a fix, it shows a wait
 * dialog, computes and saves each store's straight-line distance after 4 s, narrows dados to
 * stores closer than KM, and draws markers 1 s later. Marker titles carry each store's Codigo,
 * which onMarkerClick uses to load the store and open a Rota fragment. GpsCurrent calls reset when
 * the city lookup finishes, which updates the camera and title and reruns initMap.
 */
package localizacao;

import android.app.AlertDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.activeandroid.query.Select;
import com.androidquery.AQuery;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.Dialogs;
import utils.FragmentCustom;
import utils.NetworkUtils;
import utils.ToastGC;

import java.util.List;

import main.Main;
import main.Topo;

import model.DataLocal;

public class Localizacao extends FragmentCustom implements GoogleMap.OnMarkerClickListener {
    private GoogleMap myMap;
    private AQuery aq;
    //Configuração da distancia (em metros)
    public static int KM = 55000;
    MapView mMapView;
    /**
     * Filled by initDistances and read by initMarks; it stays null until initDistances runs.
     */
    List<DataLocal> dados;
    Topo topo;

    /**
     * Runs when GpsCurrent's city answer arrives for a new location. It recenters at zoom 12, puts
     * the city in the title, and rebuilds the map after 4 s.
     */
    public void reset() {
        try {
            // Without a fix the camera stays put, but the title and the rebuild still happen.
            if (App.APP.GPS.location != null)
                myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.APP.GPS.location.getLatitude(), App.APP.GPS.location.getLongitude()), 12));

            try {
                topo.setTitle(App.APP.GPS.cidade);
            } catch (Exception e) {
            }

            // initMap then waits its own 4 s before computing distances, so the markers use the
            // fix as it stands about 8 s after this call.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        initMap();
                    } catch (Exception e) {
                    }
                }
            }, 4000);
        } catch (Exception e) {
        }
    }

    public Localizacao() {
        setId(R.layout.localizacao);
    }

    @Override
    public void INICIALIZE(Bundle savedInstaceState) {
        super.INICIALIZE(savedInstaceState);

        // Only warns; the fragment is built either way.
        if (App.APP.GPS.location == null)
            Dialogs.addYes(Main.INSTANCE, "Para uma melhor experiência em nosso aplicativo é necessário a ativação do GPS!");

        try {
            aq = new AQuery(rootView);
            mMapView = (MapView) rootView.findViewById(R.id.mapView);
            // The MapView receives onCreate before getMap is used, and onResume is called at once
            // so the map renders inside this fragment.
            mMapView.onCreate(savedInstaceState);
            mMapView.onResume();
        } catch (Exception e) {
        }

        try {
            topo = new Topo(aq);
            // Shows cidade as it is now, which is the default until the lookup finishes; reset
            // updates it later.
            topo.setTitle(App.APP.GPS.cidade);
            topo.initFavoritos();
        } catch (Exception e) {
        }
        try {
            initMap();
        } catch (Exception e) {
        }

        eventClick();
    }

    /**
     * Pegando todos os itens com distancia no exemplo de 55km e status true
     */
    private void initDistances() {
        // Loads every active store first, so an early return leaves dados unfiltered by distance.
        dados = new Select().from(DataLocal.class).where("Status = ?", 1).execute();

        if (App.APP.GPS.location == null) {
            Dialogs.addYes(getActivity(), "Ative o GPS!");
            return;
        }

        // A latitude of exactly 0 counts as no usable fix; saved distances are not updated and
        // dados keeps all active stores.
        if (App.APP.GPS.location.getLatitude() == 0) return;

        for (DataLocal dataCurrent : dados) {
            // Stores with missing or zero coordinates keep whatever Distancia they had saved
            // before, and the filter below still tests that value.
            if (dataCurrent.Latitude != null
                    && dataCurrent.Longitude != null
                    && dataCurrent.Latitude != 0
                    && dataCurrent.Longitude != 0) {

                LatLng meuLocal = new LatLng(App.APP.GPS.location.getLatitude(), App.APP.GPS.location.getLongitude());
                LatLng lugar = new LatLng(dataCurrent.Latitude, dataCurrent.Longitude);

                // Great-circle distance in metres; a store 30 km away gets 30000, which is under
                // 55000 and stays on the map.
                double distance = SphericalUtil.computeDistanceBetween(meuLocal, lugar);
                dataCurrent.Distancia = distance;
                // Saving lets the list screen's SQL query filter and sort by this distance.
                dataCurrent.save();
            }
        }

        // Reads back the values just saved; only active stores under KM remain.
        dados = new Select().from(DataLocal.class).where("Distancia < ?", KM).and("Status = ?", 1).execute();

    }

    private void eventClick() {
        ////Clicando no icone de busca mandar para a tela pesquisa
        aq.id(R.id.topoClickDireita).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (App.APP.GPS.location == null) {
                    Dialogs.addYes(getActivity(), "Para realizar há ação é nescessario a ativação do GPS");
                    return;
                }
                // Both the search and list screens need a fix, so each button checks it before
                // navigating.
                Main.INSTANCE.nav.change("PESQUISA_LOCAL", new LocalizacaoPesquisa(), getFragmentManager(), R.id.containerLoc);
            }
        });

        ////Clicando no icone de listagem e demandar para a tela de listagem
        aq.id(R.id.topoClickEsquerda).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (App.APP.GPS.location == null) {
                    Dialogs.addYes(getActivity(), "Para realizar há ação é nescessario a ativação do GPS");
                    return;
                }
                Main.INSTANCE.nav.change("LISTA_LOCAL", new LocalizacaoLista(), getFragmentManager(), R.id.containerLoc);
            }
        });
    }


    /**
     * Configurando o google mapas
     */
    private void initMap() {
        try {
            // Initialisation is needed before the bitmap descriptors used by markers; a failure is
            // only logged.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        myMap = mMapView.getMap();

        myMap.setOnMarkerClickListener(this);
        myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        myMap.setMyLocationEnabled(true);
        myMap.getUiSettings().setMyLocationButtonEnabled(true);
        myMap.getUiSettings().setCompassEnabled(true);
        myMap.getUiSettings().setZoomControlsEnabled(true);

        if (App.APP.GPS.location != null)
            myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.APP.GPS.location.getLatitude(), App.APP.GPS.location.getLongitude()), 12));

        // Without a fix, markers are drawn from dados at once; if dados has not been loaded yet,
        // the loop throws inside initMarks and no markers appear.
        if (App.APP.GPS.location == null) {
            initMarks();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Configurando localizações... aguarde");
            // The user can dismiss the dialog, but the delayed work still runs and cancels it.
            builder.setCancelable(true);
            final AlertDialog alert = builder.create();
            alert.show();

            // Every path cancels the dialog, including when initDistances throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        initDistances();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    initMarks();
                                    alert.cancel();
                                } catch (Exception e) {
                                    alert.cancel();
                                }
                            }
                        }, 1000);
                    } catch (Exception e) {
                        alert.cancel();
                    }
                }
            }, 4000);
        }
    }

    private void initMarks() {
        try {
            // A rebuild after reset replaces the markers already there.
            myMap.clear();
            for (DataLocal dataLocal : dados) {
                if (dataLocal.Latitude != null && dataLocal.Longitude != null && dataLocal.Latitude != 0 && dataLocal.Longitude != 0) {
                    LatLng raccoPosition = new LatLng(dataLocal.Latitude, dataLocal.Longitude);
                    Location crntLocation = new Location("crntlocation");
                    crntLocation.setLatitude(raccoPosition.latitude);
                    crntLocation.setLongitude(raccoPosition.longitude);

                    MarkerOptions marker = new MarkerOptions().position(new LatLng(dataLocal.Latitude, dataLocal.Longitude));
                    // The title carries the store's Codigo as text so onMarkerClick can find the
                    // store again; hiding the info window keeps it off screen.
                    marker.title(String.valueOf(dataLocal.Codigo));
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.mapa_pino_44));
                    myMap.addMarker(marker).hideInfoWindow();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Guarded because myMap is null when initMap never got as far as getMap.
            myMap.clear();
            myMap = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map's default info window and camera move do
        // not happen.
        marker.hideInfoWindow();

        if (App.APP.GPS.location == null) {
            Dialogs.addYes(Main.INSTANCE, "Para uma melhor experiência em nosso aplicativo é necessário a ativação do GPS!");
            return true;
        }

        if (!NetworkUtils.isNetworkConnected(Main.INSTANCE)) {
            ToastGC.makeText(Main.INSTANCE, "Para traçar rota é nescessario internet!");
            return true;
        }

        // Matches the marker title back to the store's Codigo.
        DataLocal data = new Select().from(DataLocal.class).where("Codigo = ?", marker.getTitle()).executeSingle();

        // Rota reads its title from this static field; p1 holds latitude and p2 longitude.
        Rota.TITLE = data.NomeBR;

        Bundle params = new Bundle();
        params.putDouble("p1", data.Latitude);
        params.putDouble("p2", data.Longitude);
        Rota c = new Rota();
        c.setArguments(params);

        Main.INSTANCE.nav.change("ROTA", c, getFragmentManager(), R.id.containerLoc);

        return true;
    }
}
