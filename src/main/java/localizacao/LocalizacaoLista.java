/*
 * Lists active nearby stores sorted by the distance that Localizacao saved. INICIALIZE sets up the
 * title bar, buttons and loader, then runs initModel. initModel's background step queries the
 * Local table for rows with Status 1, both coordinates at or below zero, and Distancia under
 * Localizacao.KM, in ascending distance order. Its onPostExecute stores the result and calls
 * changeLista, which builds a new adapter for the grid and fades it in. changeFiltro reruns the
 * same load, and INSTANCE points at this fragment from the end of INICIALIZE until onDestroyView.
 */
package localizacao;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.SQLiteUtils;
import com.androidquery.AQuery;
import com.facebook.UiLifecycleHelper;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.FragmentCustom;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import main.Main;
import main.Topo;

import model.DataLocal;

public class LocalizacaoLista extends FragmentCustom {
    LocalizacaoListaAdapter adp;
    /**
     * Set only when everything before it in INICIALIZE succeeds, because an exception skips the
     * assignment.
     */
    public static LocalizacaoLista INSTANCE;
    Cursor c;
    AQuery aq;
    Topo topo;
    /**
     * The task replaces this list rather than filling it, so changeLista must build a new adapter
     * around the new list.
     */
    List<DataLocal> dados = new ArrayList<>();
    public static UiLifecycleHelper uiHelper;

    public LocalizacaoLista() {
        setId(R.layout.localizacao_lista);
    }

    @Override
    public void INICIALIZE(Bundle savedInstaceState) {
        try {
            aq = new AQuery(rootView);

            topo = new Topo(aq);
            topo.setTitle("LOJAS");
            topo.initBackListaMapa();

            // The grid only gets an adapter from changeLista; this one is not attached to it.
            adp = new LocalizacaoListaAdapter(getActivity(), 0, dados);
            adp.setMain(this);

            try {
                App.APP.addGoogleAnEvent("Navegação", "Load", "Listagem de Lojas", "Listagem de Lojas");
            } catch (Exception e1) {
            }

            initEvents();

            // The loader stays visible and the list hidden until the task result arrives.
            aq.id(R.id.load_catalogo_lista).visibility(View.VISIBLE);
            aq.id(R.id.list_catalogo_lista).visibility(View.GONE);

            new initModel().execute();

            INSTANCE = this;

        } catch (Exception e) {
        }
    }

    private void initEvents() {
        aq.id(R.id.topoClickEsquerda).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getFragmentManager().popBackStack();
                // Also drops the last entry from the app's navigator along with the fragment back
                // stack.
                Main.INSTANCE.nav.removeItemBack();
            }
        });

        aq.id(R.id.topoClickDireita).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Main.INSTANCE.nav.change("PESQUISA LISTA", new LocalizacaoPesquisa(), getFragmentManager(), R.id.containerLocLista);
            }
        });
    }

    public void changeLista() {
        try {
            ((GridViewWithHeaderAndFooter) aq.id(R.id.list_catalogo_lista).getView()).setNumColumns(1);

            adp = new LocalizacaoListaAdapter(getActivity(), 0, dados);
            ((GridViewWithHeaderAndFooter) aq.id(R.id.list_catalogo_lista).getView()).setAdapter(adp);
            adp.setMain(this);

            aq.id(R.id.load_catalogo_lista).visibility(View.GONE);
            aq.id(R.id.list_catalogo_lista).visibility(View.VISIBLE);

            // Fades the list from fully transparent to opaque over 400 ms.
            ViewHelper.setAlpha(aq.id(R.id.list_catalogo_lista).getView(), 0f);
            ViewPropertyAnimator.animate(aq.id(R.id.list_catalogo_lista).getView()).setDuration(400).alpha(1);
        } catch (Exception e) {
        }
    }

    public void changeFiltro() {
        try {
            // Hides the empty message and shows the loader before reloading.
            aq.id(R.id.semCat).visibility(View.GONE);
            aq.id(R.id.load_catalogo_lista).visibility(View.VISIBLE);
            aq.id(R.id.list_catalogo_lista).visibility(View.GONE);
            new initModel().execute();
        } catch (Exception e) {
        }
    }

    public class initModel extends AsyncTask<Void, Void, List<DataLocal>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<DataLocal> doInBackground(Void... params) {

            ViewPropertyAnimator.animate(aq.id(R.id.load_catalogo_lista).getView()).setDuration(100).alpha(1);

            try {
                // Pauses 400 ms before querying; an interruption is ignored.
                Thread.sleep(400);
            } catch (Exception e) {
            }

            // With KM at 55000, only rows whose Distancia is under 55000 pass; rows with a null
            // Distancia fail the SQL comparison and are left out.
            c = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM Local WHERE Status = 1 AND Latitude <= 0 AND Longitude <= 0 AND Distancia < " + Localizacao.KM + " ORDER BY Distancia ASC", null);
            List<DataLocal> lista = SQLiteUtils.processCursor(DataLocal.class, c);
            // processCursor has read every row, so the cursor can be closed before returning.
            c.close();
            return lista;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(List<DataLocal> result) {
            try {
                dados = result;

                // An empty result shows the no-stores message, and the grid is still rebuilt with
                // the empty list.
                if (dados.size() > 0)
                    aq.id(R.id.semCat).visibility(View.GONE);
                else {
                    aq.id(R.id.semCat).visibility(View.VISIBLE);
                    aq.id(R.id.semCat).text("Não há revendedores Racco no raio de 50 km");
                }

                changeLista();

                ViewHelper.setAlpha(aq.id(R.id.list_catalogo_lista).getView(), 0f);
                // Fades out the loader while the list fades in again from transparent.
                ViewPropertyAnimator.animate(aq.id(R.id.load_catalogo_lista).getView()).setDuration(100).alpha(0);
                ViewPropertyAnimator.animate(aq.id(R.id.list_catalogo_lista).getView()).setDuration(400).alpha(1);

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        INSTANCE = null;
        super.onDestroyView();
    }
}
