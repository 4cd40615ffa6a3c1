/*
 * Connects the sort and display-mode controls of a favorites list to its Favoritos screen. Two
 * option panels, sort and display, start hidden, and each has a boolean flag that mirrors whether
 * it is hidden. Opening one panel closes the other. Any button click, and any scroll of the grid,
 * closes both panels before anything else happens. The display buttons call changeGrid or
 * changeLista on the screen, while the sort buttons set the screen's ORDER text and then call
 * changeFiltro.
 */
package favoritos;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AbsListView;

import com.androidquery.AQuery;
import com.racco.catalogo.R;

import utils.Fonts;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class FavoritosListaFiltros implements View.OnClickListener {

	AQuery aq;
	Favoritos main;
	
	public FavoritosListaFiltros(final AQuery aq, Favoritos favoritos) {
		this.aq = aq;
		this.main = favoritos;
		// AQuery binds these two handlers by method name through reflection, so onClickOrdenar and
		// onClickVisualizacao must stay public and keep those exact names.
		aq.id(R.id.clickOrdenar).clicked(this,"onClickOrdenar");
		aq.id(R.id.clickVisualizacao).clicked(this,"onClickVisualizacao");
		aq.id(R.id.catalago_lista_filtos_btn_grid).clicked(this);
		aq.id(R.id.catalago_lista_btn_lista).clicked(this);
		aq.id(R.id.catalago_lista_filtro_btn_a_z).clicked(this);
		aq.id(R.id.catalago_lista_filtro_btn_maior).clicked(this);
		aq.id(R.id.catalago_lista_filtro_btn_menor).clicked(this);
		aq.id(R.id.catalago_lista_filtro_btn_recentes).clicked(this);
		// Both panels begin GONE, which matches the initial true value of the two hide flags.
		aq.id(R.id.containerGridListCatalogoFiltroOrdenar).visibility(View.GONE);
		aq.id(R.id.containerGridListCatalogoFiltroVisulizar).visibility(View.GONE);
		Fonts.addFont(aq.getContext(),"book.ttf" ,aq.id(R.id.catalago_lista_filtro_btn_txt_menor).getTextView(),Typeface.NORMAL);
		Fonts.addFont(aq.getContext(),"book.ttf" ,aq.id(R.id.catalago_lista_filtro_txt_maior).getTextView(),Typeface.NORMAL);
		Fonts.addFont(aq.getContext(),"book.ttf" ,aq.id(R.id.catalago_lista_filtro_txt_recentes).getTextView(),Typeface.NORMAL);
		Fonts.addFont(aq.getContext(),"book.ttf" ,aq.id(R.id.catalago_lista_filtro_txt_a_z).getTextView(),Typeface.NORMAL);
		Fonts.addFont(aq.getContext(),"book.ttf" ,aq.id(R.id.catalago_lista_txt_grid).getTextView(),Typeface.NORMAL);
		Fonts.addFont(aq.getContext(),"book.ttf" ,aq.id(R.id.catalago_lista_txt_lista).getTextView(),Typeface.NORMAL);
		eventGrid();
	}
	
	/**
	 * True means the sort panel is hidden; every method that changes that panel's visibility
	 * updates this flag with it.
	 */
	boolean isHideOrdenar = true;
	
	boolean isHideVisualizacao = true;
	
	private void eventGrid() {
		((GridViewWithHeaderAndFooter) aq.id(R.id.list_catalogo_lista).getView()).setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			private int mLastFirstVisibleItem;
			private int mLastVisibleItemCount;

			// Runs on each scroll callback and hides both panels, so an open panel closes as soon
			// as the grid moves.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				removeOrdenar();
				removeVisualizar();

			}
		});
	}
	
	public void onClickOrdenar() {
		// Toggle example: while hidden (true), the first tap shows sort, hides display and sets
		// both flags; the second tap finds false and only hides sort.
		if(isHideOrdenar) {
			aq.id(R.id.containerGridListCatalogoFiltroOrdenar).visibility(View.VISIBLE);
			isHideOrdenar = false;
			aq.id(R.id.containerGridListCatalogoFiltroVisulizar).visibility(View.GONE);
			isHideVisualizacao = true;
		} else {
			aq.id(R.id.containerGridListCatalogoFiltroOrdenar).visibility(View.GONE);
			isHideOrdenar = true;
		}
	}
	
	public void onClickVisualizacao() {
		if(isHideVisualizacao) {
			aq.id(R.id.containerGridListCatalogoFiltroVisulizar).visibility(View.VISIBLE);
			isHideVisualizacao = false;
			aq.id(R.id.containerGridListCatalogoFiltroOrdenar).visibility(View.GONE);
			isHideOrdenar = true;
		} else {
			aq.id(R.id.containerGridListCatalogoFiltroVisulizar).visibility(View.GONE);
			isHideVisualizacao = true;
		}
	}
	
	public void removeVisualizar() {
		aq.id(R.id.containerGridListCatalogoFiltroVisulizar).visibility(View.GONE);
		isHideVisualizacao = true;
	}
	
	public void removeOrdenar() {
		aq.id(R.id.containerGridListCatalogoFiltroOrdenar).visibility(View.GONE);
		isHideOrdenar = true;
	}

	/**
	 * Both panels close first, so choosing any option also dismisses whichever panel was open.
	 */
	@Override
	public void onClick(View v) {
		
		removeOrdenar();
		removeVisualizar();
		
		if(v.getId() == R.id.catalago_lista_filtos_btn_grid) {
			this.main.changeGrid();
		} else if(v.getId() == R.id.catalago_lista_btn_lista) {
			this.main.changeLista();
		} else if(v.getId() == R.id.catalago_lista_filtro_btn_a_z) {
			// ORDER holds an ORDER BY fragment with a leading space, and changeFiltro is called
			// after it is set.
			this.main.ORDER = " ORDER BY NomeBR ASC";
			this.main.changeFiltro();
		} else if(v.getId() == R.id.catalago_lista_filtro_btn_maior) {
			this.main.ORDER = " ORDER BY Valor DESC";
			this.main.changeFiltro();
		} else if(v.getId() == R.id.catalago_lista_filtro_btn_menor) {
			this.main.ORDER = " ORDER BY Valor ASC";
			this.main.changeFiltro();
		} else if(v.getId() == R.id.catalago_lista_filtro_btn_recentes) {
			// Recentes clears ORDER to an empty string, so no ORDER BY fragment is set.
			this.main.ORDER = "";
			this.main.changeFiltro();
		}
		
	}
	
}
