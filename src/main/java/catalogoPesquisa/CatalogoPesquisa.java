/*
 * Search screen for active products. INICIALIZE builds the top bar and back handler and disables
 * the global filter. It then posts a delayed task that loads every product with Status 1 into a
 * CatalogoPesquisaAdapter and only then attaches the text watcher. Each keystroke runs a raw LIKE
 * query over NomeBR and DescricaoBR, shows or hides the empty-result message and replaces the
 * adapter's contents. onDestroyView re-enables the filter, and both teardown callbacks hide the
 * soft keyboard.
 */
package catalogoPesquisa;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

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
 * Search screen. It loads all products once, then replaces the list on each keystroke with the
 * LIKE matches for the typed text.
 */
public class CatalogoPesquisa extends FragmentCustom {

	/**
	 * Bound to rootView in INICIALIZE and used for every view lookup after that.
	 */
	AQuery aq;
	Topo topo;
	/**
	 * Created by the delayed task in INICIALIZE, so it is null for roughly the first 300 ms of the
	 * screen.
	 */
	CatalogoPesquisaAdapter adp;

	/**
	 * Initial result list. The delayed query replaces it, and it is then passed to the adapter as
	 * its backing list.
	 */
	List<DataProduto> dados = new ArrayList<DataProduto>();
	/**
	 * Cursor from the latest keystroke's query. Each onTextChanged replaces it and closes it once
	 * the rows have been copied out.
	 */
	Cursor c;
	public CatalogoPesquisa() {
		setId(R.layout.catalogo_pesquisa);
	}
	@Override
	public void INICIALIZE(Bundle savedInstanceState) {
		super.INICIALIZE(savedInstanceState);

		// Errors from the analytics event are ignored so they never stop the screen from loading.
		try {
			App.APP.addGoogleAnEvent("Navegação", "Load", "Pesquisa", "Pesquisa");

		}
		catch(Exception ex) {}

		// Everything up to the posted task shares one catch, so an exception silently stops the
		// remaining setup steps.
		try {
			aq = new AQuery(rootView);
			topo = new Topo(aq);
			topo.initPesquisa();

			initEvents();

			Fonts.addFont(rootView.getContext(), "book.ttf", aq.id(R.id.sem).getTextView(), Typeface.NORMAL);
			// The right top-bar button clears the search field. That text change makes the watcher
			// run the empty-text query.
			aq.id(R.id.topoClickDireita).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					aq.id(R.id.topoPesquisaEdit).getEditText().setText("");
				}
			});
			// The global filter stays disabled while this screen exists; onDestroyView enables it
			// again.
			Main.INSTANCE.disableFilter();

			// The list starts transparent and is faded in only after its adapter is filled.
			ViewHelper.setAlpha(aq.id(R.id.list).getView(), 0);
			Handler handler = new Handler();
			// The load runs 300 ms later on the main thread, so the query also runs on that
			// thread.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Left before the delay ended: no activity to build the list in.
					if (getActivity() == null) return;
					// Only products with Status 1 are listed at first, matching the Status = 1
					// condition of the keystroke queries.
					dados = new Select().from(DataProduto.class).where("Status = ?", 1).execute();
					adp = new CatalogoPesquisaAdapter(getActivity(), 0, dados);
					adp.setMain(CatalogoPesquisa.this);
					aq.id(R.id.list).adapter(adp);
					// The watcher is attached only after adp exists, because onTextChanged uses
					// it.
					initPesquisa();

					// The loading indicator fades out over 100 ms while the list fades in over 800
					// ms from the alpha 0 set earlier.
					ViewPropertyAnimator.animate(aq.id(R.id.load_catalogo_pesquisa).getView()).setDuration(100).alpha(0);
					ViewPropertyAnimator.animate(aq.id(R.id.list).getView()).setDuration(800).alpha(1);
				}

			}, 300);



		}catch(Exception ex) {
		}
	}

	private void initEvents() {

		// Back button: removes the app's own navigation entry, then pops the fragment back stack,
		// keeping both stacks in step.
		aq.id(R.id.topoClickEsquerda).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Main.INSTANCE.nav.removeItemBack();
				getFragmentManager().popBackStack();
			}
		});
	}
	/**
	 * Each call adds a new TextWatcher to the field. It is called once, from the delayed task.
	 */
	public void initPesquisa() {
		aq.id(R.id.topoPesquisaEdit).getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// the search text is passed as a bound argument, not concatenated into the SQL
					String[] args = new String[] { "%" + s.toString() + "%", "%" + s.toString() + "%" };
					// Both branches use the same WHERE clause; only the ordering differs. With
					// empty text each argument is "%%", which matches any non-null NomeBR or
					// DescricaoBR, so clearing the field lists those active products unordered.
					// Typing "sol" gives "%sol%", a substring match.
					if(s.length() > 0) c = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM Produto WHERE Status = 1 AND (NomeBR LIKE ? OR DescricaoBR LIKE ?) ORDER BY NomeBR ASC", args);
					else c = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM Produto WHERE Status = 1 AND (NomeBR LIKE ? OR DescricaoBR LIKE ?)", args);
					// processCursor maps every row into a DataProduto. The cursor is closed only
					// after this copy and the list update.
					List<DataProduto> resp = SQLiteUtils.processCursor(DataProduto.class, c);

					if (resp.size() > 0) {
						aq.id(R.id.sem).visibility(View.GONE);
					} else {
						aq.id(R.id.sem).visibility(View.VISIBLE);
					}
					// On an empty result, resp.get(0) throws. This inner catch skips only the
					// analytics event, and the list is still updated below.
					try {
						List<DataProdutoCategoria> categorias = new Select().distinct().from(DataProdutoCategoria.class).where("Codigo = ?", resp.get(0).Codigo).groupBy("NomeBR").orderBy("Ordem DESC").limit(1).execute();

						// The label is the NomeBR of that single highest-Ordem category.
						// categorias.get(0) also throws into the inner catch when the product has
						// no category.
						App.APP.addGoogleAnEvent("Navegação", "Pesquisa", categorias.get(0).NomeBR, "Pesquisa");

						Log.e("CAT", categorias.get(0).NomeBR);
					}catch(Exception ex) {}

					// Replaces the whole list rather than merging, so each keystroke shows exactly
					// the latest query's rows.
					adp.clear();
					adp.addAll(resp);
					adp.notifyDataSetChanged();

					c.close();
				}
				catch(Exception ex) {}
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
		// Runs outside the try so the filter is always restored, even if hiding the keyboard
		// fails.
		Main.INSTANCE.enabledFilter();
		try {
			// aq is null if INICIALIZE never ran; the catch absorbs that.
			Teclado.hideSoftKeyboard(aq.getContext(), aq.id(R.id.topoPesquisaEdit).getEditText().getApplicationWindowToken());
		}
		catch(Exception ex) {}
		super.onDestroyView();
	}
	/**
	 * Hides the keyboard again at final teardown. Any exception, including one from a null aq, is
	 * ignored.
	 */
	@Override
	public void onDestroy() {
		try {
			Teclado.hideSoftKeyboard(aq.getContext(), aq.id(R.id.topoPesquisaEdit).getEditText().getApplicationWindowToken());
		}
		catch(Exception ex) {}
		super.onDestroy();
	}


}
