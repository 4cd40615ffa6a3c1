/*
 * Binds stores to grid rows showing name, home phone and address, with the route distance from the
 * current fix prefixed when the network is connected. Each DataLocal caches its distance state in
 * entrou and distanciaSTR, so a store is looked up through GpsCurrent.getDistanceInfo only on its
 * first bind, or again after a failure. Tapping a row opens a Rota fragment with the store's
 * coordinates when online. setMain must be called before rows are tapped or distance answers
 * arrive, since both use the fragment.
 */
package localizacao;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.Fonts;
import utils.FragmentCustom;
import utils.NetworkUtils;
import utils.ToastGC;

import java.util.List;

import main.Main;

import model.DataLocal;

public class LocalizacaoListaAdapter extends ArrayAdapter<DataLocal> {
    private LayoutInflater inflater = null;
    /**
     * Provides the fragment manager for navigation and the activity for UI-thread updates; null
     * until setMain.
     */
    private FragmentCustom main;

    public LocalizacaoListaAdapter(Context context, int resource, List<DataLocal> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DataLocal data = getItem(position);

        HolderView holder;

        // Views are looked up once per inflated row and reused through the row's tag when a row is
        // recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.localizacao_item, null);

            holder = new HolderView();
            holder.titulo = (TextView) convertView.findViewById(R.id.tituloLocal);
            holder.fone = (TextView) convertView.findViewById(R.id.tituloFone);
            holder.local = (TextView) convertView.findViewById(R.id.localLocal);
            holder.click = (RelativeLayout) convertView.findViewById(R.id.clickLocal);
            convertView.setTag(holder);
        } else
            holder = (HolderView) convertView.getTag();

        try {
            Fonts.addFont(getContext(), "book.ttf", holder.titulo, Typeface.NORMAL);
            Fonts.addFont(getContext(), "book.ttf", holder.fone, Typeface.NORMAL);
            Fonts.addFont(getContext(), "book.ttf", holder.local, Typeface.NORMAL);

            // Set on every bind because a recycled row still shows the previous store's text.
            holder.fone.setText(data.FoneResidencial);
            holder.titulo.setText(data.Nome);

            // Offline, only the address is shown and the cache flags are not touched, so the
            // distance is requested on a later online bind.
            if (!NetworkUtils.isNetworkConnected(Main.INSTANCE)) {
                holder.local.setText(data.Endereco);
            } else {
                // Without a fix this throws; the row still gets its click below.
                try {
                    addDistance(holder, data);
                } catch (Exception e) {
                }
            }

            // A new listener each bind captures this row's current store, so a recycled row opens
            // the right one.
            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkConnected(Main.INSTANCE)) {
                        ToastGC.makeText(Main.INSTANCE, "Para traçar rota é nescessario internet!");
                    } else {
                        // Same hand-off as the map screen: static title, p1 latitude, p2
                        // longitude.
                        Rota.TITLE = data.NomeBR;

                        Bundle params = new Bundle();
                        params.putDouble("p1", data.Latitude);
                        params.putDouble("p2", data.Longitude);
                        Rota c = new Rota();
                        c.setArguments(params);
                        // Opens the route inside the list screen's container rather than the
                        // map's.
                        Main.INSTANCE.nav.change("ROTA_LISTA", c, main.getFragmentManager(), R.id.containerLocLista);
                    }
                }
            });

        } catch (Exception e) {
        }

        return convertView;
    }

    /**
     * Mostra a distância até o local junto ao endereço, consultando a API só na primeira vez de cada item
     */
    private void addDistance(final HolderView holder, final DataLocal dataCurrent) {
        // The address alone until the distance is known; the tag names the store the row shows.
        holder.local.setText(dataCurrent.Endereco);
        // The tag is compared by identity in the callback to tell whether the row still shows this
        // store.
        holder.local.setTag(dataCurrent);
        //Já consultado: usa a distância guardada
        if (dataCurrent.entrou) {
            if (dataCurrent.distanciaSTR != null)
                holder.local.setText("(" + dataCurrent.distanciaSTR + ") " + dataCurrent.Endereco);
            return;
        }

        // With no fix this throws before entrou is set, so a later bind tries again.
        LatLng meuLocal = new LatLng(App.APP.GPS.location.getLatitude(), App.APP.GPS.location.getLongitude());
        LatLng lugar = new LatLng(dataCurrent.Latitude, dataCurrent.Longitude);

        // Set before the request, so rebinding the row while the request is pending does not send
        // another. A failed request clears it, so a later bind asks again.
        dataCurrent.entrou = true;

        // Example: the first bind sends the request; an answer of "12 km" is stored, and later
        // binds show "(12 km) " followed by the address without a new request.
        GpsCurrent.getDistanceInfo(meuLocal, lugar, new GpsCurrent.CALL() {
            @Override
            public void onComplete(final String distancia, String time, String c) {
                // Empty strings mean the request failed, and the row keeps the address.
                if (!distancia.equals("") && !time.equals("")) {
                    // The text change is posted to the UI thread through the fragment's activity.
                    main.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only while the row still shows this store.
                            if (holder.local.getTag() == dataCurrent)
                                holder.local.setText("(" + distancia + ") " + dataCurrent.Endereco);
                            // Stored even when the row now shows another store, so this store's
                            // next bind uses it.
                            dataCurrent.distanciaSTR = distancia;
                        }
                    });
                } else {
                    dataCurrent.entrou = false;
                }
            }
        });
    }

    public void setMain(FragmentCustom main) {
        this.main = main;
    }

    /**
     * Kept in each row's tag so recycling skips the view lookups.
     */
    public class HolderView {
        TextView titulo;
        TextView fone;
        TextView local;
        public RelativeLayout click;
    }
}
