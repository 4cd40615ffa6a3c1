/*
 * Lists the products that match the shared filter in Main.INSTANCE.filtro. INICIALIZE sets up the
 * header, the filter bar and the back and search buttons, shows the loader and starts initModel.
 * initModel runs the filter's SQL off the main thread and passes the rows to onPostExecute, which
 * stores them in dados and rebuilds the adapter for the current mode through changeGrid or
 * changeLista. The static INSTANCE lets other code reach the live list, and leaving the screen
 * resets the shared filter.
 */
package catalogoLista;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import catalogoPesquisa.CatalogoPesquisa;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.SQLiteUtils;
import com.androidquery.AQuery;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.racco.catalogo.R;

import utils.Fonts;
import utils.FragmentCustom;
import utils.NavegationFragmentsList;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import main.Main;
import main.Topo;

import model.DataProduto;

/**
 * Fragment that lists the products matching the current filter's SQL. Both display modes share one
 * GridView and differ only in column count and adapter.
 */
public class CatalogoLista extends FragmentCustom {

	/**
	 * Set at the end of INICIALIZE and cleared in onDestroyView, so it is null while no view
	 * exists.
	 */
	public static CatalogoLista INSTANCE;
	/**
	 * Static Facebook UI helper. The list adapters and the detail screen pass share dialog calls
	 * to it.
	 */
	public static UiLifecycleHelper uiHelper;
	AQuery aq;
	/**
	 * The latest query result. It starts empty and is replaced whole by onPostExecute, never
	 * edited in place; each new adapter is built over the list held at that moment.
	 */
	List<DataProduto> dados = new ArrayList<>();
	CatalogoListaAdapterLista adp;
	CatalogoListaAdapterGrid adpGrid;
	/**
	 * Cursor from the latest query, kept on the fragment. Each load opens and closes it inside
	 * doInBackground.
	 */
	Cursor c;
	Bundle params;
	/**
	 * True for the one-column list mode, false for the two-column grid. changeGrid and changeLista
	 * set it.
	 */
	boolean isLista = false;

	Topo topo;

	public CatalogoLista() {
		setId(R.layout.catalogo_lista);
	}

	@Override
	public void INICIALIZE(Bundle params) {
		try {

			aq = new AQuery(rootView);

			topo = new Topo(aq);
			topo.setTitle(getArguments().getString("title"));
			topo.initBack();

			// The filter bar is given this fragment. The created object is not kept here.
			new CatalogoListaFiltros(aq, this);

			initEvents();

			aq.id(R.id.load_catalogo_lista).visibility(View.VISIBLE);
			aq.id(R.id.list_catalogo_lista).visibility(View.GONE);

			// A new screen always starts in grid mode. onPostExecute reads this flag to choose the
			// adapter.
			isLista = false;

			// The loader stays visible until the query returns and changeGrid or changeLista swaps
			// it for the list.
			new initModel().execute();

			// INSTANCE is set only after the load has started. If any earlier step throws, the
			// catch skips this line and INSTANCE keeps its previous value.
			INSTANCE = this;

			Fonts.addFont(getActivity(), "book.ttf", aq.id(R.id.txtOrdenar).getTextView(), Typeface.NORMAL);
			Fonts.addFont(getActivity(), "book.ttf", aq.id(R.id.txtVisualizar).getTextView(), Typeface.NORMAL);

		} catch (Exception e) {
		}
	}

	private void initEvents() {
		aq.id(R.id.topoClickEsquerda).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
				// Pops the nav history together with the fragment back stack so both stay in step.
				Main.INSTANCE.nav.removeItemBack();
			}
		});

		aq.id(R.id.topoClickDireita).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen is placed in this list's container under a fixed navigation
				// tag.
				Main.INSTANCE.nav.change(NavegationFragmentsList.TAG_CATALOGO_PESQUISA, new CatalogoPesquisa(), getFragmentManager(), R.id.containerCatalogoLISTAAA);
			}
		});

	}

	/**
	 * Builds a new adapter over the current dados each time, so switching mode shows the latest
	 * query result.
	 */
	public void changeGrid() {
		try {
			isLista = false;
			((GridViewWithHeaderAndFooter) aq.id(R.id.list_catalogo_lista).getView()).setNumColumns(2);
			adpGrid = new CatalogoListaAdapterGrid(getActivity(), 0, dados);
			((GridViewWithHeaderAndFooter) aq.id(R.id.list_catalogo_lista).getView()).setAdapter(adpGrid);
			adpGrid.setMain(this);
			aq.id(R.id.load_catalogo_lista).visibility(View.GONE);
			aq.id(R.id.list_catalogo_lista).visibility(View.VISIBLE);

			// The list starts fully transparent and fades to opaque over 400 ms.
			ViewHelper.setAlpha(aq.id(R.id.list_catalogo_lista).getView(), 0f);
			ViewPropertyAnimator.animate(aq.id(R.id.list_catalogo_lista).getView()).setDuration(400).alpha(1f);

		} catch (Exception e) {
		}
	}

	public void changeLista() {
		try {
			isLista = true;
			((GridViewWithHeaderAndFooter) aq.id(R.id.list_catalogo_lista).getView()).setNumColumns(1);
			// Same steps as changeGrid, but with one column and the list-row adapter.
			adp = new CatalogoListaAdapterLista(getActivity(), 0, dados);
			((GridViewWithHeaderAndFooter) aq.id(R.id.list_catalogo_lista).getView()).setAdapter(adp);
			adp.setMain(this);
			aq.id(R.id.load_catalogo_lista).visibility(View.GONE);
			aq.id(R.id.list_catalogo_lista).visibility(View.VISIBLE);

			ViewHelper.setAlpha(aq.id(R.id.list_catalogo_lista).getView(), 0f);
			ViewPropertyAnimator.animate(aq.id(R.id.list_catalogo_lista).getView()).setDuration(400).alpha(1f);

		} catch (Exception e) {
		}
	}

	/**
	 * Called when the filter changes. Hides the empty message and reruns the query with the SQL
	 * the filter holds now.
	 */
	public void changeFiltro() {
		try {
			aq.id(R.id.semCat).visibility(View.GONE);
			aq.id(R.id.load_catalogo_lista).visibility(View.VISIBLE);
			aq.id(R.id.list_catalogo_lista).visibility(View.GONE);
			new initModel().execute();
		} catch (Exception e) {
		}
	}

	public class initModel extends AsyncTask<Void, Void, List<DataProduto>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<DataProduto> doInBackground(Void... params) {
			ViewPropertyAnimator.animate(aq.id(R.id.load_catalogo_lista).getView()).setDuration(100).alpha(1f);
			try {
				// This pause lets the loader fade in first, and it delays every load by at least
				// 400 ms.
				Thread.sleep(400);
			} catch (Exception e) {
			}

			// The SQL is read when the task runs, so any filter change made before this point is
			// included.
			String sql = Main.INSTANCE.filtro.getSQL();
			c = ActiveAndroid.getDatabase().rawQuery(sql, null);
			Log.e("SQL", sql);

			// processCursor maps every row to a DataProduto, and the cursor is closed before the
			// list is returned.
			List<DataProduto> lista = SQLiteUtils.processCursor(DataProduto.class, c);
			c.close();
			return lista;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(List<DataProduto> result) {
			try {
				dados = result;

				// An empty result shows the message but still falls through to set an empty
				// adapter, so the previous products do not stay on screen.
				if (dados.size() <= 0) {
					aq.id(R.id.semCat).visibility(View.VISIBLE);
					aq.id(R.id.semCat).text("Não a produtos em sua pesquisa. Limpe o filtro →");
				} else {
					aq.id(R.id.semCat).visibility(View.GONE);
				}

				// Keeps the mode the user last picked across filter reloads.
				if (isLista)
					changeLista();
				else
					changeGrid();

				// After the mode switch, the list is faded in from 0 once more while the loader
				// fades out over 100 ms.
				ViewHelper.setAlpha(aq.id(R.id.list_catalogo_lista).getView(), 0f);
				ViewPropertyAnimator.animate(aq.id(R.id.load_catalogo_lista).getView()).setDuration(100).alpha(0f);
				ViewPropertyAnimator.animate(aq.id(R.id.list_catalogo_lista).getView()).setDuration(400).alpha(1f);

			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onDestroyView() {
		// Leaving this screen resets the shared filter, so the next list opens unfiltered with the
		// default title.
		INSTANCE = null;
		Main.INSTANCE.filtro.setTitle("FILTRAR POR");
		Main.INSTANCE.filtro.onReset();
		super.onDestroyView();
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
		}
	};

}
