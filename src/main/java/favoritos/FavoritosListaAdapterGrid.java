/*
 * Binds favourite products to two-column grid cells, reusing each cell's looked-up views through a
 * holder stored in the view tag. Each cell shows a promotion badge, name, size and image, and
 * opens the product detail screen on tap. Its heart button toggles the favourite flag. A toggle
 * saves the product and asks the favourites screen to reload, which rebuilds this adapter. setMain
 * must be called before any tap, because navigation uses the owning fragment's fragment manager.
 */
package favoritos;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalogoInterna.CatalogoInterna;

import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.Fonts;
import utils.NavegationFragmentsList;
import utils.ToastGC;

import java.util.List;

import main.Main;

import model.DataProduto;

public class FavoritosListaAdapterGrid extends ArrayAdapter<DataProduto> {
	private LayoutInflater inflater = null;
	private Favoritos mainFragment;
	public FavoritosListaAdapterGrid(Context context, int resource, List<DataProduto> allLinks) {
		super(context, resource, allLinks);
		inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final DataProduto data = this.getItem(position);
		final HolderView holder;
		// Child views are inflated and looked up only for a new cell. A recycled cell reuses its
		// holder, so every field below must be reset for each row, as promo and ml are.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.catalogo_lista_item_grid, null);
			holder = new HolderView();
			holder.titulo = (TextView) vi.findViewById(R.id.titulo);
			holder.ml = (TextView) vi.findViewById(R.id.ml);
			holder.imagem = (ImageView) vi.findViewById(R.id.imagesss2);
			holder.promo = (ImageView) vi.findViewById(R.id.promo);
			holder.click = (LinearLayout) vi.findViewById(R.id.click);
			holder.coracao = (ImageButton) vi.findViewById(R.id.coracao);
			vi.setTag(holder);
		} else {
			holder = (HolderView) vi.getTag();
		}
		try {
			holder.promo.setVisibility(View.GONE);
			if(data.Promocao){
				holder.promo.setVisibility(View.VISIBLE);
			}

			holder.coracao.setVisibility(View.VISIBLE);
			addClickFavoritos(holder, data);

			holder.titulo.setText(data.NomeBR);
			
			holder.ml.setVisibility(View.VISIBLE);
			// A size of zero or less hides the size text; otherwise the number is followed
			// directly by the unit, with no space between them.
			if(data.PesoBR <=0){
				holder.ml.setText("");
				holder.ml.setVisibility(View.GONE);
			}else{
				holder.ml.setText(data.PesoBR + data.UnidadeBR);
				holder.ml.setVisibility(View.VISIBLE);
			}
			// Uses the bitmap already in the cache when there is one; otherwise loads the URL with
			// the memory cache off and the file cache on.
			if (App.aq.getCachedImage(data.ImagemUrlPrincipal) == null) {
				App.aq.id(holder.imagem).image(data.ImagemUrlPrincipal, false, true);
			}else{
				App.aq.id(holder.imagem).image(App.aq.getCachedImage(data.ImagemUrlPrincipal));
			}
			Fonts.addFont(getContext(), "book.ttf", holder.titulo, Typeface.NORMAL);
			Fonts.addFont(getContext(), "book.ttf", holder.ml, Typeface.NORMAL);
			
			// Each bind replaces the previous listener, so a recycled cell opens the product it
			// now shows.
			holder.click.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						//FRAGMENT
						Bundle params = new Bundle();
						CatalogoInterna c = new CatalogoInterna();
						
						//PASSAR VALORES
						params.putString("data", data.Codigo);
						// The detail screen receives the product code under "data" and the header
						// title under "title".
						params.putString("title", "FAVORITOS");
						c.setArguments(params);
						Main.INSTANCE.nav.change("INTERNA_PESQUISA_LISTA_FAV", c, mainFragment.getFragmentManager(), R.id.containerFavorito);
					} catch (Exception e) {
					}
				}

			});
		
		} catch (Exception e) {
		
		}
		return vi;
	}
	
	public class HolderView {
		TextView titulo;
		TextView ml;
		public LinearLayout click;
		ImageView imagem;
		public ImageButton coracao;
		public ImageView promo;
	}
	
	/**
	 * Flips Favorito in memory, swaps the heart icon and shows a toast. It then triggers a reload
	 * of the favourites screen, if one is registered, and finally writes the change to the
	 * database.
	 */
	private void addClickFavoritos(final HolderView holder,final DataProduto data){
		holder.coracao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(data.Favorito){
					data.Favorito = false;
					holder.coracao.setImageResource(R.drawable.catalogo_coracao_branco);
					ToastGC.makeText(v.getContext(), "Removido ❤");
				}else{
					data.Favorito = true;
					holder.coracao.setImageResource(R.drawable.catalogo_coracao_laranja);
					ToastGC.makeText(v.getContext(), "Adicionado ❤");
				}
				if(NavegationFragmentsList.favoritos!=null){
					NavegationFragmentsList.favoritos.changeFiltro();
				}
				data.save();
			}
		});
	}
	public void setMain(Favoritos main2) {
		this.mainFragment = main2;
	}

}
