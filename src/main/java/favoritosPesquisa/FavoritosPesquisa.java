/*
 * Search screen restricted to favourite products. INICIALIZE sets up the top bar with its own hint
 * and a back handler. After a 300 ms delay it loads every active favourite into a
 * FavoritosPesquisaAdapter and attaches the text watcher. Each keystroke runs a raw query on
 * Produto, shows or hides the empty-result message, sends an analytics event for the first hit and
 * replaces the adapter's rows. Both teardown callbacks hide the soft keyboard; unlike the
 * catalogue search, this screen does not touch the global filter.
 */
package favoritosPesquisa;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.androidquery.AQuery;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.Fonts;
import utils.FragmentCustom;
import utils.Teclado;

import java.util.ArrayList;
import java.util.List;

import main.Main;
import main.Topo;

import model.DataProduto;
import model.DataProdutoCategoria;

/**
 * Searches only products marked Favorito; the list refreshes on every keystroke in the top search
 * field.
 */
public class FavoritosPesquisa extends FragmentCustom {
	
	Topo topo;
	
	/**
	 * Null until the delayed task runs; onTextChanged relies on it.
	 */
	FavoritosPesquisaAdapter adp;
	
	/**
	 * Initial favourite list. The delayed query replaces it, and it is then passed to the adapter
	 * as its backing list.
	 */
	List<DataProduto> dados = new ArrayList<DataProduto>();
	
	public FavoritosPesquisa() {
		
		setId(R.layout.favoritos_pesquisa);
	
	}
	
	/**
	 * Cursor of the most recent keystroke query, closed after its rows have been copied.
	 */
	Cursor c;

	/**
	 * Bound to rootView in INICIALIZE. A null value at teardown is absorbed by the try blocks
	 * there.
	 */
	AQuery aq;
	
	@Override
	public void INICIALIZE(Bundle savedInstanceState) {
		super.INICIALIZE(savedInstanceState);
		// An analytics failure is ignored so it cannot stop the screen from loading.
		try {
			App.APP.addGoogleAnEvent("Navegação", "Load", "Pesquisa", "Pesquisa");
		}catch(Exception e){}
		// One catch covers all remaining setup, so a failure silently stops the later steps.
		try {
			aq = new AQuery(this.rootView);
			
			topo = new Topo(aq);
			
			topo.initPesquisa();

			initEvents();
			
			Fonts.addFont(this.rootView.getContext(),"book.ttf" ,aq.id(R.id.sem).getTextView(),Typeface.NORMAL);

			// The hint tells this search apart from the catalogue search, which uses the same
			// top-bar view ids.
			topo.setHint("Pesquisa favoritos");
			
			aq.id(R.id.topoClickDireita).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing the text fires onTextChanged with an empty string, which restores
					// the full favourites list.
					aq.id(R.id.topoPesquisaEdit).getEditText().setText("");					
				}
			});
			
			// The list starts transparent and fades in once the delayed load has filled it.
			ViewHelper.setAlpha(aq.id(R.id.list).getView(),0);
			
			Handler h = new Handler() ;
			
			// Loading waits 300 ms. adp stays null until this runs, so the text watcher is only
			// attached afterwards. Only active favourites are listed, as in the search.
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Left before the delay ended: no activity to build the list in.
					if(getActivity() == null) return;
					
					// FILL
					
					dados = new Select().from(DataProduto.class).where("Favorito = ?",true).and("Status = ?", 1).execute();
					
					// The adapter is built on dados and set on the list before setMain is called.
					// No row can be tapped in between, because all of this runs in one main-thread
					// task.
					adp = new FavoritosPesquisaAdapter(getActivity(),0,dados);
					
					aq.id(R.id.list).adapter(adp);
					
					adp.setMain(FavoritosPesquisa.this);
					
					// Attaching the watcher last means text typed during the delay is not searched
					// until the next change.
					initPesquisa();
					
					// Fades the loader out over 100 ms and the list in over 800 ms from the alpha
					// 0 set before the delay.
					ViewPropertyAnimator.animate(aq.id(R.id.load_catalogo_pesquisa).getView()).setDuration(100).alpha(0);
					
					ViewPropertyAnimator.animate(aq.id(R.id.list).getView()).setDuration(800).alpha(1);
					
				}
				
			}, 300);
			
		} catch(Exception e) {
		}
	}
	
	/**
	 * Registers only the back button; the clear button is wired in INICIALIZE.
	 */
	private void initEvents() {
		
		aq.id(R.id.topoClickEsquerda).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops the fragment and also drops the matching entry from the app's own
				// navigation stack.
				getFragmentManager().popBackStack();
				Main.INSTANCE.nav.removeItemBack();
			}
		});
		
	}

	/**
	 * Adds one TextWatcher per call. Calling it twice would run every query twice per keystroke.
	 */
	public void initPesquisa() {
		
		aq.id(R.id.topoPesquisaEdit).getEditText().addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				try {
					
					if(s.length() > 0) {
						// The term matches anywhere in the field: "bol" becomes "%bol%". Typed %
						// or _ still act as wildcards.
						String termo = "%" + s.toString() + "%";
						// This branch sorts by NomeBR ascending. Both LIKE placeholders get the
						// same term, so a hit in either the name or the description counts.
						c = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM Produto WHERE Status = 1 AND (NomeBR LIKE ? OR DescricaoBR LIKE ?) AND Favorito = 1 ORDER BY NomeBR ASC",new String[] { termo, termo });
					} else {
						// Empty input lists every active favourite, without ordering.
						c = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM Produto WHERE Status = 1 AND Favorito = 1",null);
					}
					
					// Maps each cursor row into a DataProduto. The empty-text query takes no
					// arguments and returns all active favourites.
					List<DataProduto> resp = SQLiteUtils.processCursor(DataProduto.class, c);
					
					if(resp.size() > 0) {
						aq.id(R.id.sem).visibility(View.GONE);
					} else {
						aq.id(R.id.sem).visibility(View.VISIBLE);
					}
					
					// Only for analytics. On an empty result get(0) throws, and no event is sent.
					try {
						// Finds the highest-Ordem category of the first hit to use as the event
						// label.
						List<DataProdutoCategoria> categorias = 
								new Select().distinct()
									.from(DataProdutoCategoria.class)
									.where("Codigo = ?", resp.get(0).Codigo)
									.groupBy("NomeBR").orderBy("Ordem DESC").limit(1)
									.execute();
						
						App.APP.addGoogleAnEvent("Navegação", "Pesquisa", categorias.get(0).NomeBR, "Pesquisa");

					} catch(Exception e){}
					
					// Replaces all rows with the new result, so the list shows only the latest
					// keystroke's matches.
					adp.clear();
					adp.addAll(resp);
					adp.notifyDataSetChanged();
					
					// resp was fully copied out of the cursor, so closing it here does not affect
					// the list.
					c.close();
					
				} catch(Exception e) {
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	
	@Override
	public void onDestroyView() {
		
		try {
			
			// Also runs in onDestroy; if the views are already gone, the exception is ignored.
			Teclado.hideSoftKeyboard(aq.getContext(), aq.id(R.id.topoPesquisaEdit).getEditText().getApplicationWindowToken());
			
		} catch(Exception e) {
		}
		
		super.onDestroyView();
	}
	
	/**
	 * Hides the keyboard again at final teardown; a null aq or missing views are ignored.
	 */
	@Override
	public void onDestroy() {
		
		try {
			
			Teclado.hideSoftKeyboard(aq.getContext(), aq.id(R.id.topoPesquisaEdit).getEditText().getApplicationWindowToken());
			
		} catch(Exception e) {
		}
		
		super.onDestroy();
	}
}
