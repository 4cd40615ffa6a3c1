/*
 * Adapter for the search results list. getView inflates or recycles a catalogo_pesquisa_item row
 * and fills in the product name and a category trail read from DataProdutoCategoria. It also
 * attaches a click listener that opens a CatalogoInterna screen for the row's Codigo. The owning
 * fragment must be supplied through setMain, since navigation uses its fragment manager.
 */
package catalogoPesquisa;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalogoInterna.CatalogoInterna;

import com.activeandroid.query.Select;
import com.racco.catalogo.R;

import utils.Fonts;

import java.util.List;

import main.Main;

import model.DataProduto;
import model.DataProdutoCategoria;

/**
 * Each row shows a product name and up to two category names. Tapping a row opens the product's
 * detail screen.
 */
public class CatalogoPesquisaAdapter extends ArrayAdapter<DataProduto> {

	/**
	 * Owning search fragment. It is null until setMain, which CatalogoPesquisa calls right after
	 * constructing the adapter.
	 */
	private CatalogoPesquisa main;
	private LayoutInflater inflater = null;

	/**
	 * The three views looked up once per inflated row: title, category line and the clickable
	 * container.
	 */
	public class HolderView {
		TextView titulo;
		TextView sub;
		LinearLayout click;
	}
	public CatalogoPesquisaAdapter(Context context, int resource, List<DataProduto> objects) {
		super(context, resource, objects);
		// Obtained once from the adapter's context and reused for every row inflation.
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Declared final so the click listener below can capture this row's product.
		final DataProduto data = getItem(position);
		HolderView holder;

		// Rows are inflated once and then recycled; the holder caches their child views in the
		// tag.
		if(convertView == null) {
			// Inflated with a null parent, so the row root's layout params from XML are not
			// applied.
			convertView = inflater.inflate(R.layout.catalogo_pesquisa_item, null);
			holder = new HolderView();

			holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
			holder.sub = (TextView) convertView.findViewById(R.id.subTitulo);
			holder.click = (LinearLayout) convertView.findViewById(R.id.pesquisaClick);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// The font is reapplied on every bind, for new and recycled rows alike.
		Fonts.addFont(getContext(), "book.ttf", holder.titulo, Typeface.NORMAL);
		Fonts.addFont(getContext(), "book.ttf", holder.sub, Typeface.NORMAL);

		holder.titulo.setText(data.NomeBR);

		String cat = "";
		// This runs one database query for each row bound, on the UI thread.
		List<DataProdutoCategoria> categorias = new Select().distinct().from(DataProdutoCategoria.class).where("Codigo = ?", data.Codigo).groupBy("NomeBR").orderBy("Ordem DESC").limit(2).execute();


		// Appends each name followed by the separator, in the query's Ordem DESC order. No
		// categories leave cat empty and the subtitle blank.
		for (DataProdutoCategoria dataProdutoCategoria : categorias) {
			cat += dataProdutoCategoria.NomeBR + " > ";
		}
		// This strips the final "> ". "Sol > Corpo > " becomes "Sol > Corpo ".
		if(cat.length() > 0) holder.sub.setText(cat.substring(0, cat.length()-2));
		else holder.sub.setText("");

		// The listener is set again on every bind so a recycled row opens its current product.
		holder.click.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Bundle params = new Bundle();

					CatalogoInterna c = new CatalogoInterna();
					// The detail screen receives the product's Codigo under "data" and the header
					// text under "title".
					params.putString("data", data.Codigo);
					params.putString("title", "CATÁLOGO");
					c.setArguments(params);
					// setMain must be called before any click. If it was not, main is null and the
					// catch swallows the failure.
					Main.INSTANCE.nav.change("INTERNA_PESQUISA", c, main.getFragmentManager(), R.id.containerCatalogoPesquisa);
				} catch (Exception e) {}
			}
		});
		return convertView;
	}
	public void setMain(CatalogoPesquisa catalogoPesquisa) {
		this.main = catalogoPesquisa;

	}

}
