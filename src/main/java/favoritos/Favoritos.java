/*
 * Shows the products marked as favourite, read from the local Produto table, in one view that
 * switches between a one-column list and a two-column grid. INICIALIZE sets up the header, filters
 * and buttons, shows the loader and starts initModel. initModel queries on a background thread,
 * then on the UI thread stores the rows in dados and rebuilds whichever adapter isLista selects.
 * changeFiltro reruns that same query, and the grid adapter's heart button refreshes the screen
 * through it. Both adapters receive this fragment through setMain so that item taps can navigate
 * with its fragment manager.
 */
package favoritos;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.SQLiteUtils;
import com.androidquery.AQuery;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.racco.catalogo.R;

import favoritosPesquisa.FavoritosPesquisa;

import utils.Fonts;
import utils.FragmentCustom;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import main.Main;
import main.Topo;

import model.DataProduto;

public class Favoritos extends FragmentCustom{
	Bundle params;
	/**
	 * Static so that the list adapter's share action can track a pending share dialog through it.
	 */
	public static UiLifecycleHelper uiHelper;
	/**
	 * Ignores every session state change.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {    
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	       
	    }
	};
	
	
	/**
	 * Base query; the background task appends the current ORDER to it on every run.
	 */
	public String SQL;
	FavoritosListaAdapterLista adp;
	FavoritosListaAdapterGrid adpGrid;
	Topo topo;
	AQuery aq;
	Cursor c;
	List<DataProduto> dados = new ArrayList<DataProduto>();
	public Favoritos(){
		// Hands the favourites layout resource to the base class.
		setId(R.layout.favoritos);
	}
	
	@Override
	public void INICIALIZE(Bundle savedInstanceState) {
		
			try {
				// ORDER is read once here and again by the query in doInBackground, so with the
				// default blank ORDER the statement ends in whitespace only.
				SQL = "SELECT * FROM Produto WHERE Favorito = 1 "+ORDER;
	 			aq = new AQuery(rootView);
	 			topo = new Topo(aq);
				topo.setTitle("FAVORITOS");
				topo.initFavoritos2();
				new FavoritosListaFiltros(aq,this);
				initEvents();
				aq.id(R.id.load_catalogo_lista).visibility(View.VISIBLE);
				aq.id(R.id.list_catalogo_lista).visibility(View.GONE);
				// Overrides the field default of true, so the first result is shown as the grid.
				isLista = false;
				new initModel().execute();
				Fonts.addFont(getActivity(), "book.ttf", aq.id(R.id.txtOrdenar).getTextView(),Typeface.NORMAL);
				Fonts.addFont(getActivity(), "book.ttf", aq.id(R.id.txtVisualizar).getTextView(),Typeface.NORMAL);
				Fonts.addFont(getActivity(), "book.ttf", aq.id(R.id.semFav).getTextView(),Typeface.NORMAL);
			} catch (Exception e) {
			}
	}
	
	private void initEvents(){
		aq.id(R.id.topoClickEsquerda).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back arrow: pops this screen off the fragment back stack and calls
				// removeItemBack on the app's navigation list.
				getFragmentManager().popBackStack();
				Main.INSTANCE.nav.removeItemBack();
			}
		});
		aq.id(R.id.topoClickDireita).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right header button opens the favourites search inside the same container.
				Main.INSTANCE.nav.change("FAVORITOS_PESQUISA", new FavoritosPesquisa(), getFragmentManager(), R.id.containerFavorito);
			}
		});
	}
	
	boolean isLista = true;
	/**
	 * Builds a new grid adapter over the current dados instead of reusing adpGrid, so it must run
	 * after dados holds the latest result; the view then fades from alpha 0 to 1 over 400 ms.
	 */
	public void changeGrid(){
		try{
			isLista = false;
			((GridViewWithHeaderAndFooter) aq.id(R.id.list_catalogo_lista).getView()).setNumColumns(2);
			adpGrid = new FavoritosListaAdapterGrid(getActivity(), 0, dados);
			((GridViewWithHeaderAndFooter) aq.id(R.id.list_catalogo_lista).getView()).setAdapter( adpGrid);
			adpGrid.setMain(this);
			aq.id(R.id.load_catalogo_lista).visibility(View.GONE);
			aq.id(R.id.list_catalogo_lista).visibility(View.VISIBLE);//show
			ViewHelper.setAlpha(aq.id(R.id.list_catalogo_lista).getView(), 0f);
			ViewPropertyAnimator.animate(aq.id(R.id.list_catalogo_lista).getView()).setDuration(400).alpha(1f);
		}catch (Exception e) {
		}
		
	}
	
	/**
	 * Does the same as changeGrid, but with one column and the list-row adapter.
	 */
	public void changeLista(){
		try{
			isLista = true;
			((GridViewWithHeaderAndFooter) aq.id(R.id.list_catalogo_lista).getView()).setNumColumns(1);
			adp = new FavoritosListaAdapterLista(getActivity(), 0, dados);
			((GridViewWithHeaderAndFooter) aq.id(R.id.list_catalogo_lista).getView()).setAdapter( adp);
			adp.setMain(this);
			aq.id(R.id.load_catalogo_lista).visibility(View.GONE);
			aq.id(R.id.list_catalogo_lista).visibility(View.VISIBLE);
			ViewHelper.setAlpha(aq.id(R.id.list_catalogo_lista).getView(), 0f);
			ViewPropertyAnimator.animate(aq.id(R.id.list_catalogo_lista).getView()).setDuration(400).alpha(1f);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Suffix appended after SQL on every query; it holds a single space by default.
	 */
	public String ORDER = " ";
	/**
	 * Hides the list behind the loader and reruns the query; the current isLista decides which
	 * adapter receives the new rows.
	 */
	public void changeFiltro(){
		try{
		aq.id(R.id.load_catalogo_lista).visibility(View.VISIBLE);
		aq.id(R.id.list_catalogo_lista).visibility(View.GONE);
		new initModel().execute();
		}catch (Exception e) {
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public class initModel extends AsyncTask<Void, Void, List<DataProduto>>{
		@Override
		protected List<DataProduto> doInBackground(Void... params) {
			// Fades the loader in over 100 ms before the query runs.
			ViewPropertyAnimator.animate(aq.id(R.id.load_catalogo_lista).getView()).setDuration(100).alpha(1f);
			try {
				// Pauses 200 ms before querying; an interruption is ignored and the query still
				// runs.
				Thread.sleep(200);
			} catch (Exception e) {
			}
			// The cursor is kept in field c and closed as soon as its rows are mapped to
			// DataProduto objects.
			c = ActiveAndroid.getDatabase().rawQuery(SQL+ORDER, null);
			List<DataProduto> lista = SQLiteUtils.processCursor(DataProduto.class, c);
			c.close();
			return lista;
		}
		@Override
		protected void onPostExecute(List<DataProduto> result) {
			try {
				// Replaces dados with a new list; existing adapters still hold the old list, which
				// is why an adapter is rebuilt below.
				dados = result;
				// With no favourites, shows the empty message, hides the filter container and
				// removes the header's right button; any row count above zero reverses all three.
				if(dados.size()<=0){
					aq.id(R.id.semFav).visibility(View.VISIBLE);
					aq.id(R.id.catalogoFiltroContainerLista).visibility(View.GONE);
					topo.removeDir();
				}else{
					aq.id(R.id.semFav).visibility(View.GONE);
					aq.id(R.id.catalogoFiltroContainerLista).visibility(View.VISIBLE);
					topo.addDir();
				}
				if(isLista){
					changeLista();
				}else{
					changeGrid();
				}
				
				// Resets the list to transparent after the adapter switch so that it fades in over
				// 400 ms while the loader fades out over 100 ms.
				ViewHelper.setAlpha(aq.id(R.id.list_catalogo_lista).getView(), 0f);
				ViewPropertyAnimator.animate(aq.id(R.id.load_catalogo_lista).getView()).setDuration(100).alpha(0f);
				ViewPropertyAnimator.animate(aq.id(R.id.list_catalogo_lista).getView()).setDuration(400).alpha(1f);
			} catch (Exception e) {
			}
		
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	
}
