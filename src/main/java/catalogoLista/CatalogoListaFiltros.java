/*
 * Wires the catalogue list's two toggle panels (sort and view mode) and the option buttons inside
 * them to a CatalogoLista. The constructor registers every click handler, hides both panels and
 * installs a scroll listener on the grid. After that, only the two toggle handlers and the two
 * remove methods change panel visibility, and each keeps its paired flag in step. Option buttons
 * go through onClick, which closes both panels. It then either switches the list layout or writes
 * an ORDER BY clause into the shared Main.INSTANCE.filtro and asks the list to reload.
 */
package catalogoLista;

import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.androidquery.AQuery;
import com.racco.catalogo.R;

import utils.Fonts;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import main.Main;

/**
 * Drives the sort and view panels above the catalogue grid. Opening one panel closes the other, so
 * at most one is visible at a time.
 */
public class CatalogoListaFiltros implements OnClickListener{

	/**
	 * View lookup helper passed in by the caller. Each handler resolves its panel through it each
	 * time rather than holding view references.
	 */
	AQuery aq;
	/**
	 * Each flag is true while its panel is GONE. Both start true to match the hidden state set in
	 * the constructor.
	 */
	boolean isHideOrdenar = true;
	boolean isHideVisualizacao = true;
	/**
	 * The list this class drives. onClick calls its changeGrid, changeLista and changeFiltro
	 * methods.
	 */
	CatalogoLista lista;

	public CatalogoListaFiltros(AQuery aq, CatalogoLista catalogoLista) {
		this.aq = aq;
		lista = catalogoLista;
		// AQuery looks these handlers up by name. onClickOrdenar and onClickVisualizacao must stay
		// public, keep these exact names and take no parameters.
		aq.id(R.id.clickOrdenar).clicked(this, "onClickOrdenar");
		aq.id(R.id.clickVisualizacao).clicked(this, "onClickVisualizacao");

		// The layout and sort buttons all use onClick of this class, which tells them apart by
		// view id.
		aq.id(R.id.catalago_lista_filtos_btn_grid).clicked(this);
		aq.id(R.id.catalago_lista_btn_lista).clicked(this);

		aq.id(R.id.catalago_lista_filtro_btn_a_z).clicked(this);
		aq.id(R.id.catalago_lista_filtro_btn_maior).clicked(this);
		aq.id(R.id.catalago_lista_filtro_btn_menor).clicked(this);
		aq.id(R.id.catalago_lista_filtro_btn_recentes).clicked(this);

		// Both panels start hidden so they agree with the initial flags.
		aq.id(R.id.containerGridListCatalogoFiltroOrdenar).visibility(View.GONE);
		aq.id(R.id.containerGridListCatalogoFiltroVisulizar).visibility(View.GONE);

		// Applies the book.ttf typeface at normal weight to the labels of the four sort options
		// and, below, to the labels of the two layout options.
		Fonts.addFont(aq.getContext(), "book.ttf", aq.id(R.id.catalago_lista_filtro_btn_txt_menor).getTextView(), Typeface.NORMAL);
		Fonts.addFont(aq.getContext(), "book.ttf", aq.id(R.id.catalago_lista_filtro_txt_maior).getTextView(), Typeface.NORMAL);
		Fonts.addFont(aq.getContext(), "book.ttf", aq.id(R.id.catalago_lista_filtro_txt_recentes).getTextView(), Typeface.NORMAL);
		Fonts.addFont(aq.getContext(), "book.ttf", aq.id(R.id.catalago_lista_filtro_txt_a_z).getTextView(), Typeface.NORMAL);

		Fonts.addFont(aq.getContext(), "book.ttf", aq.id(R.id.catalago_lista_txt_grid).getTextView(), Typeface.NORMAL);
		Fonts.addFont(aq.getContext(), "book.ttf", aq.id(R.id.catalago_lista_txt_lista).getTextView(), Typeface.NORMAL);

		// Must run after aq has been assigned, since it resolves the grid through it.
		eventGrid();

	}

	/**
	 * Attaches a scroll listener to the catalogue grid so that any panel opened over it closes as
	 * soon as the user scrolls.
	 */
	private void eventGrid() {
		((GridViewWithHeaderAndFooter) aq.id(R.id.list_catalogo_lista).getView()).setOnScrollListener(new OnScrollListener() {
			int mLastFirstVisibleItem;
			int mLastVisibleItemCount;

			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {}
			// Android may call onScroll many times during one scroll. Both remove calls are
			// idempotent, so repeated calls only reassert the hidden state.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Any scroll of the grid closes both panels.
				removeOrdenar();
				removeVisualizar();

			}

		});
	}
	/**
	 * Works as a toggle driven by isHideOrdenar rather than by reading the view's real visibility.
	 * Every place that shows or hides this panel must therefore update the flag too.
	 */
	public void onClickOrdenar() {
		// Opening the sort panel also closes the view panel and resets its flag, keeping at most
		// one panel open.
		if(isHideOrdenar) {
			aq.id(R.id.containerGridListCatalogoFiltroOrdenar).visibility(View.VISIBLE);
			isHideOrdenar = false;

			aq.id(R.id.containerGridListCatalogoFiltroVisulizar).visibility(View.GONE);
			isHideVisualizacao = true;
		}
		else {
			// Closing touches only this panel, because the view panel is already hidden whenever
			// the sort panel is open.
			aq.id(R.id.containerGridListCatalogoFiltroOrdenar).visibility(View.GONE);
			isHideOrdenar = true;

		}

	}
	/**
	 * Mirror of onClickOrdenar for the view-mode panel. Example: with sort open (isHideOrdenar
	 * false), a click here shows the view panel, hides sort and sets isHideOrdenar back to true,
	 * so the next sort click opens it again.
	 */
	public void onClickVisualizacao() {
		if(isHideVisualizacao) {
			aq.id(R.id.containerGridListCatalogoFiltroVisulizar).visibility(View.VISIBLE);
			isHideVisualizacao = false;

			aq.id(R.id.containerGridListCatalogoFiltroOrdenar).visibility(View.GONE);
			isHideOrdenar = true;
		}
		else {
			aq.id(R.id.containerGridListCatalogoFiltroVisulizar).visibility(View.GONE);
			isHideVisualizacao = true;
		}

	}

	/**
	 * Hides the view-mode panel and marks it hidden, whatever its state. It is called by the
	 * scroll listener and by onClick.
	 */
	public void removeVisualizar() {

		aq.id(R.id.containerGridListCatalogoFiltroVisulizar).visibility(View.GONE);
		isHideVisualizacao = true;

	}
	/**
	 * Same as removeVisualizar, but for the sort panel and its flag.
	 */
	public void removeOrdenar() {

		aq.id(R.id.containerGridListCatalogoFiltroOrdenar).visibility(View.GONE);
		isHideOrdenar = true;

	}
	/**
	 * Handles the six option buttons registered with clicked(this). An id that matches none of
	 * them still closes both panels and does nothing else.
	 */
	@Override
	public void onClick(View v) {
		// Every button closes both panels first, whichever option it applies.
		removeOrdenar();
		removeVisualizar();
		// The layout buttons only change how the list is shown and leave FILTRO_ORDER untouched.
		if(v.getId() == R.id.catalago_lista_filtos_btn_grid) {
			lista.changeGrid();
		}
		else if(v.getId() == R.id.catalago_lista_btn_lista) {
			lista.changeLista();
		}
		else if(v.getId() == R.id.catalago_lista_filtro_btn_a_z) {
			// FILTRO_ORDER holds a literal SQL clause; only these fixed strings are assigned here.
			Main.INSTANCE.filtro.FILTRO_ORDER = "ORDER BY NomeBR ASC";
			// The clause is written before changeFiltro runs, so the reload sees the new ordering.
			lista.changeFiltro();
		}
		else if(v.getId() == R.id.catalago_lista_filtro_btn_maior) {
			// This button sorts by Valor descending and the next one by Valor ascending.
			Main.INSTANCE.filtro.FILTRO_ORDER = "ORDER BY Valor DESC";
			lista.changeFiltro();

		}
		else if(v.getId() == R.id.catalago_lista_filtro_btn_menor) {
			Main.INSTANCE.filtro.FILTRO_ORDER = "ORDER BY Valor ASC";
			lista.changeFiltro();
		}
		else if(v.getId() == R.id.catalago_lista_filtro_btn_recentes) {
			// Recent clears the ordering clause instead of setting one.
			Main.INSTANCE.filtro.FILTRO_ORDER = "";
			lista.changeFiltro();
		}
	}

}
