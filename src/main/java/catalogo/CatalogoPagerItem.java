/*
 * One pager page that shows up to four product thumbnails. It inflates catalogo_item into itself.
 * INICIALIZE fills the slots from the list slice index*4 to index*4+3, and does so only once per
 * instance because of isPreenchido. add binds a product's image, title and click handlers. In line
 * sections a tap opens CatalogoLista filtered by line name through FILTRO_LINHA. In the other
 * sections a tap opens CatalogoInterna for the product's code. Images are loaded through the
 * shared App.aq.
 */
package catalogo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import catalogoInterna.CatalogoInterna;

import catalogoLista.CatalogoLista;

import com.androidquery.AQuery;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.NavegationFragmentsList;

import java.util.ArrayList;
import java.util.List;

import main.Main;

import model.DataCatalogo;
import model.DataProduto;

@SuppressLint("ShowToast")
public class CatalogoPagerItem extends RelativeLayout {
	/**
	 * Set by INICIALIZE and read by add and its click handlers, so INICIALIZE must run before add.
	 */
	DataCatalogo dataC;
	View view;
	int position;
	public CatalogoPagerItem(Context context) {
		super(context);
		inflate();
	}

	public CatalogoPagerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate();
	}

	private void inflate() {
		LayoutInflater inflater = (LayoutInflater)getContext ().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.catalogo_item, this, true);
	}
	
	/**
	 * Becomes true when the first fill starts. Later calls, such as the pager instantiating the
	 * same cached page again, only update dataC and position and keep the existing thumbnails.
	 */
	boolean isPreenchido = false;
	public void INICIALIZE(final int index, String title, List<DataProduto> dados,DataCatalogo dataC ) {
		// Any exception stops filling. Since isPreenchido is already true, the page stays partly
		// filled and is never retried.
		try {
			this.dataC = dataC;
			this.position = index;
			
		   if ( !isPreenchido ) {
			   isPreenchido = true;
			   AQuery aq = new AQuery(view);
			   // total is the exclusive end of this page's slice. With index 2 the slice is j = 8
			   // to 11; with 10 products only 8 and 9 exist, so slots 1 and 2 show and slots 3 and
			   // 4 stay hidden.
			   int total = index*4+4, c;
			   List<Thumb> listViews = new ArrayList<CatalogoPagerItem.Thumb> ();
			   Thumb v1 = new Thumb ();
			   v1.button = aq.id(R.id.b1).getButton();
			   v1.titleText = aq.id(R.id.t1).getTextView();
			   v1.caption = aq.id(R.id.c1).getTextView();
			   v1.image = aq.id(R.id.catalogo_home_i1).getImageView();
			   v1.layout = (LinearLayout)aq.id(R.id.l1).getView();
			   // All four slots start hidden; the loop below reveals only the slots that receive a
			   // product.
			   v1.layout.setVisibility(View.GONE);
			   
			   Thumb v2 = new Thumb ();
			   v2.button = aq.id(R.id.b2).getButton();
			   v2.titleText = aq.id(R.id.t2).getTextView();
			   v2.caption = aq.id(R.id.c2).getTextView();
			   v2.layout = (LinearLayout)aq.id(R.id.l2).getView();
			   v2.layout.setVisibility(View.GONE);
			   v2.image = aq.id(R.id.catalogo_home_i2).getImageView();
			   
			   Thumb v3 = new Thumb ();
			   v3.button = aq.id(R.id.b3).getButton();
			   v3.titleText = aq.id(R.id.t3).getTextView();
			   v3.caption = aq.id(R.id.c3).getTextView();
			   v3.layout = (LinearLayout)aq.id(R.id.l3).getView();
			   v3.layout.setVisibility(View.GONE);
			   v3.image = aq.id(R.id.catalogo_home_i3).getImageView();
			   
			   Thumb v4 = new Thumb ();
			   v4.button = aq.id(R.id.b4).getButton();
			   v4.titleText = aq.id(R.id.t4).getTextView();
			   v4.caption = aq.id(R.id.c4).getTextView();		
			   v4.layout = (LinearLayout)aq.id(R.id.l4).getView();
			   v4.layout.setVisibility(View.GONE);
			   v4.image = aq.id(R.id.catalogo_home_i4).getImageView();
			   
			   v1.divider = aq.id(R.id.s1).getView();
			   v2.divider = aq.id(R.id.s2).getView();
			   v3.divider = aq.id(R.id.s3).getView();
			   v4.divider = aq.id(R.id.s4).getView();
			   // Line mode uses a different button border, hides the titles and shows the
			   // dividers. There is no branch that undoes this, which holds because a page is
			   // filled only once.
			   if ( dataC.isLinha ) {
				   v1.button.setBackgroundResource(R.drawable.bg_rec_border_laranja_linha);
				   v2.button.setBackgroundResource(R.drawable.bg_rec_border_laranja_linha);
				   v3.button.setBackgroundResource(R.drawable.bg_rec_border_laranja_linha);
				   v4.button.setBackgroundResource(R.drawable.bg_rec_border_laranja_linha);
				   
				   v1.titleText.setVisibility(View.GONE );
				   v2.titleText.setVisibility(View.GONE );
				   v3.titleText.setVisibility(View.GONE );
				   v4.titleText.setVisibility(View.GONE );
				   
				   v1.divider.setVisibility(View.VISIBLE );
				   v2.divider.setVisibility(View.VISIBLE );
				   v3.divider.setVisibility(View.VISIBLE );
				   v4.divider.setVisibility(View.VISIBLE );
				   
			   } 
			   
			   listViews.add(v1 );
			   listViews.add(v2 );
			   listViews.add(v3 );
			   listViews.add(v4 );
			   // c is the slot index 0 to 3 and advances together with j, even when j is past the
			   // end of the list.
			   c = 0;
			   for (int j = index*4; j < total; j++) {
				   if ( j < dados.size() ) {
					   listViews.get(c).layout.setVisibility(View.VISIBLE);
					   add (listViews.get(c), dados.get(j));
				   }
				   c++;
			   }
		   }
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Binds one product to a slot. In line mode the image and name come from data.Linha and a tap
	 * opens the filtered list; otherwise they come from the product itself and a tap opens its
	 * detail screen. Both the button and the image get a handler.
	 */
	public void add ( Thumb view , final DataProduto data) {
		if (dataC.isLinha == true) {
			// AQuery image(url, memCache, fileCache): this skips the memory cache and uses the
			// file cache.
			App.aq.id(view.image).image( data.Linha.ImagemUrl, false, true);
			view.titleText.setText( data.Linha.NomeBR);
			
			view.button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Bundle params = new Bundle ();
						// The list screen's title is the section title in upper case, for example
						// "LINHAS VELARE".
						params.putString("title", dataC.titulo.toUpperCase());
						CatalogoLista c = new CatalogoLista( );
						c.setArguments(params);
						
						Main.INSTANCE.filtro.onReset();
						// Categories are disabled after the reset, and the filter title becomes
						// "FILTRAR " plus the section title.
						Main.INSTANCE.filtro.categoria.allDisable();
						Main.INSTANCE.filtro.setTitle("FILTRAR " +dataC.titulo);
						// single quotes are doubled so the name stays inside the SQL literal
						Main.INSTANCE.filtro.FILTRO_LINHA = " Produto.NomeBRLinha = '" + String.valueOf(data.NomeBRLinha).replace("'", "''")+"' ";
						Main.INSTANCE.nav.change(NavegationFragmentsList.TAG_CATALOGO_LISTA, c, NavegationFragmentsList.catalogo.getFragmentManager(), R.id.containerCatalogo);
					} catch (Exception e) {}
				}
			});
			
			// The image tap runs the same steps as the button, so either one opens the same
			// filtered list.
			view.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Bundle params = new Bundle ();
						params.putString("title", dataC.titulo.toUpperCase());
						CatalogoLista c = new CatalogoLista( );
						c.setArguments(params);
						
						Main.INSTANCE.filtro.onReset();
						Main.INSTANCE.filtro.categoria.allDisable();
						Main.INSTANCE.filtro.setTitle("FILTRAR " +dataC.titulo);
						// single quotes are doubled so the name stays inside the SQL literal
						Main.INSTANCE.filtro.FILTRO_LINHA = " Produto.NomeBRLinha = '" + String.valueOf(data.NomeBRLinha).replace("'", "''")+"' ";
						Main.INSTANCE.nav.change(NavegationFragmentsList.TAG_CATALOGO_LISTA, c, NavegationFragmentsList.catalogo.getFragmentManager(), R.id.containerCatalogo);
					} catch (Exception e) {}
				}
			});
			
			
		} else {
			// Outside line mode the slot shows the product's main image and its NomeBR.
			App.aq.id(view.image).image( data.ImagemUrlPrincipal, false, true);
			view.titleText.setText( data.NomeBR);
			
			view.button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Bundle params = new Bundle ();
						CatalogoInterna c = new CatalogoInterna();
						// The detail screen receives the product code under the key "data".
						params.putString("data", data.Codigo);
						params.putString("title", "PRODUTOS");
						c.setArguments(params);
						Main.INSTANCE.nav.change("INTERNA", c, NavegationFragmentsList.catalogo.getFragmentManager(), R.id.containerCatalogo);
					} catch (Exception e) {}
				}
			});
			
			
			view.image.setOnClickListener(new OnClickListener () {
				@Override
				public void onClick(View v) {
					try {
						Bundle params = new Bundle ();
						CatalogoInterna c = new CatalogoInterna();
						params.putString("data", data.Codigo);
						params.putString("title", "PRODUTOS");
						c.setArguments(params);
						// The image tap navigates with a different tag than the button, which uses
						// "INTERNA".
						Main.INSTANCE.nav.change("INTERNA_CATALOGOSSSS", c, NavegationFragmentsList.catalogo.getFragmentManager(), R.id.containerCatalogo);
					} catch (Exception e) {}
				}
			});
			
			
		}
		
			
				
	}
	
	
	/**
	 * The views of one of the four thumbnail slots.
	 */
	private class Thumb {

		Button button;
		ImageView image;
		TextView titleText;
		TextView caption;
		LinearLayout layout;
		View divider;
		
	}
	
}
