/*
 * Adapter for the favourites search list, using the same row layout as the catalogue search.
 * getView inflates or recycles a row and writes the product name plus a trail of up to two
 * category names, queried on each bind. It also sets a click listener that opens CatalogoInterna
 * for that product inside containerFavoritosPesquisa. setMain must be called with the owning
 * fragment before any row is tapped.
 */
package favoritosPesquisa;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
 * Rows show a product name with up to two category names; tapping a row opens its detail screen.
 */
public class FavoritosPesquisaAdapter extends ArrayAdapter<DataProduto> {

	/**
	 * Obtained once in the constructor from the adapter's context and reused for every inflation.
	 */
	private LayoutInflater inflater = null;

	public FavoritosPesquisaAdapter(Context context, int resource,
			List<DataProduto> objects) {
		super(context, resource, objects);

		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Per-row view cache stored as the row's tag. Its fields are set once, when the row is
	 * inflated.
	 */
	public class HolderView {

		TextView titulo;
		TextView sub;
		LinearLayout click;
	}

	/**
	 * Owning fragment, null until setMain. The click listener reads its fragment manager.
	 */
	private FavoritosPesquisa main;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holder;

		// Declared final so the click listener captures the product of this bind, not whichever
		// product the recycled row showed before.
		final DataProduto data = getItem(position);

		// Recycled rows reuse the holder kept in the view tag instead of calling findViewById
		// again.
		if (convertView == null) {

			// CUSTOM VIEW

			convertView = inflater.inflate(R.layout.catalogo_pesquisa_item,
					null);

			holder = new HolderView();

			holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
			holder.sub = (TextView) convertView
					.findViewById(R.id.subTitulo);
			
			holder.click = (LinearLayout) convertView.findViewById(R.id.pesquisaClick);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		// The typeface is set on every bind, for new and recycled rows alike.
		Fonts.addFont(getContext(),"book.ttf" ,holder.titulo,Typeface.NORMAL);
		Fonts.addFont(getContext(),"book.ttf" ,holder.sub,Typeface.NORMAL);

		holder.titulo.setText(data.NomeBR);
		
		// Runs a query on every bind. Up to two distinct category names, highest Ordem first.
		List<DataProdutoCategoria> categorias = 
					new Select().distinct()
						.from(DataProdutoCategoria.class)
						.where("Codigo = ?", data.Codigo)
						.groupBy("NomeBR").orderBy("Ordem DESC").limit(2)
						.execute();
		
		String cat = "";
		
		// Appends each category with a trailing separator, so two categories give two separators
		// before trimming.
		for (DataProdutoCategoria dataProdutoCategoria : categorias) {
			cat+= dataProdutoCategoria.NomeBR+" > ";
		}
		
		
		if(cat.length() > 0) {
			// Drops the last two characters: "A > B > " becomes "A > B ".
			holder.sub.setText(cat.substring(0, cat.length()-2));
		} else {
			holder.sub.setText("");
		}
		
		// Each bind replaces the previous listener, so a recycled row always opens its current
		// product.
		holder.click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					Bundle params = new Bundle();
					CatalogoInterna c = new CatalogoInterna();
					// Passes the product's Codigo as "data" and the header text "FAVORITOS" as
					// "title".
					params.putString("data", data.Codigo);
					params.putString("title", "FAVORITOS");
					c.setArguments(params);
					// Requires setMain first; its fragment manager hosts the detail screen in
					// containerFavoritosPesquisa.
					Main.INSTANCE.nav.change("INTERNA_PESQUISA_FAVORITOS", c, main.getFragmentManager(),R.id.containerFavoritosPesquisa);
				}catch(Exception e){}
				
			}
		});
		
		return convertView;
	}

	public void setMain(FavoritosPesquisa main) {
		this.main = main;
	}

}
