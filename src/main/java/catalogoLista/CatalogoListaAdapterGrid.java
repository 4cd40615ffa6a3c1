/*
 * Binds DataProduto rows to two-column grid cells for CatalogoLista. getView inflates a cell once,
 * keeps its child views in a HolderView stored as the tag, and rebinds every field for the product
 * at that position. An image already in the shared App.aq cache is used directly; otherwise it is
 * fetched. A tap builds a CatalogoInterna with the product's code and the list's title and
 * navigates through Main.INSTANCE.nav, which depends on the fragment set by setMain.
 */
package catalogoLista;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalogoInterna.CatalogoInterna;

import com.androidquery.AQuery;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.Fonts;

import java.util.List;

import main.Main;

import model.DataProduto;

/**
 * Grid-mode adapter. Each cell shows title, size, image and promo badge, and a tap opens the
 * product detail.
 */
public class CatalogoListaAdapterGrid extends ArrayAdapter<DataProduto> {

	private LayoutInflater inflater = null;
	/**
	 * The owning list. Only the click handler uses it, for the header title and the fragment
	 * manager.
	 */
	private CatalogoLista catalogo;

	public CatalogoListaAdapterGrid(Context context, int textViewResourceId, List<DataProduto> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DataProduto data = getItem(position);

		// Views are recycled through the tag. Every field below must be set on every call, visible
		// or gone, or a reused cell keeps the previous product's state.
		final HolderView holder;

		if (convertView == null) {
			// Inflated with a null parent, so the cell is not attached here; the grid attaches the
			// returned view.
			convertView = inflater.inflate(R.layout.catalogo_lista_item_grid, null);
			holder = new HolderView();
			holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
			holder.ml = (TextView) convertView.findViewById(R.id.ml);
			holder.imagem = (ImageView) convertView.findViewById(R.id.imagesss2);
			holder.promo = (ImageView) convertView.findViewById(R.id.promo);
			holder.click = (LinearLayout) convertView.findViewById(R.id.click);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		try {

			// Reset first, because a recycled cell may still show the badge.
			holder.promo.setVisibility(View.GONE);
			// --- PROMOCAO
			if (data.Promocao)
				holder.promo.setVisibility(View.VISIBLE);

			// --- TITULO
			holder.titulo.setText(data.NomeBR);

			// --- ML
			holder.ml.setVisibility(View.VISIBLE);
			// A weight of zero or less hides the size line. Otherwise the number is followed
			// directly by the unit, with no space.
			if (data.PesoBR <= 0) {
				holder.ml.setText("");
				holder.ml.setVisibility(View.GONE);
			} else {
				holder.ml.setText("" + data.PesoBR + data.UnidadeBR);
				holder.ml.setVisibility(View.VISIBLE);
			}

			// --- IMAGE
			if (App.aq.getCachedImage(data.ImagemUrlPrincipal) == null)
				App.aq.id(holder.imagem).image(data.ImagemUrlPrincipal, false, true);
			else
				App.aq.id(holder.imagem).image(App.aq.getCachedImage(data.ImagemUrlPrincipal));

			Fonts.addFont(getContext(), "book.ttf", holder.titulo, Typeface.NORMAL);
			Fonts.addFont(getContext(), "book.ttf", holder.ml, Typeface.NORMAL);

			// A new listener is set on each bind so the tap opens the product bound now, not the
			// one the view first held.
			holder.click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Bundle params = new Bundle();
						CatalogoInterna c = new CatalogoInterna();
						params.putString("data", data.Codigo);
						// Uses catalogo from setMain and passes the list's current header title on
						// to the detail screen.
						params.putString("title", catalogo.topo.getTile());
						c.setArguments(params);
						// Every grid cell uses this same tag, and the detail screen goes into the
						// list's container.
						Main.INSTANCE.nav.change("INTERNA_PESQUISA_GRID", c, catalogo.getFragmentManager(), R.id.containerCatalogoLISTAAA);
					} catch (Exception e) {
					}
				}
			});

		} catch (Exception e) {

		}
		return convertView;
	}

	/**
	 * Holds one cell's child views so that rebinding skips findViewById.
	 */
	public class HolderView {
		TextView titulo;
		TextView ml;
		ImageView imagem;
		public ImageView promo;
		LinearLayout click;
	}

	private void addImage(final HolderView holder, final DataProduto data) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				App.aq.id(holder.imagem).image(data.ImagemUrlPrincipal, false, true);
				return null;
			}

		}.execute();
	}

	/**
	 * Must be called before any cell can be tapped, because the click handler reads catalogo.
	 */
	public void setMain(CatalogoLista catalogoLista) {
		catalogo = catalogoLista;
	}

}
