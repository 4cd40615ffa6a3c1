/*
 * Renders each catalogue section as a list row with a title, an icon, a horizontal ViewPager of
 * product pages with a circle indicator, and a "see all" button. Rows are recycled through the
 * HolderView kept in the view tag. Every getView call builds a fresh CatalogoTabPagerAdpterItem
 * from the section's product list. Tapping "see all" resets the shared filter in Main.INSTANCE,
 * sets the filter's title and FILTRO_TIPO from the section, and opens CatalogoLista.
 */
package catalogo;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import catalogoLista.CatalogoLista;

import com.racco.catalogo.R;
import com.viewpagerindicator.CirclePageIndicator;

import utils.Fonts;
import utils.NavegationFragmentsList;

import java.util.List;

import main.Main;

import model.DataCatalogo;

public class CatalogoAdapter extends ArrayAdapter<DataCatalogo> {
	private LayoutInflater inflater = null;
	public CatalogoAdapter(Context context, int resource, List<DataCatalogo> objects) {
		super(context, resource, objects);
		inflater = (LayoutInflater)getContext ().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DataCatalogo data = getItem(position);
		HolderView ret;
		if (convertView == null){
	        convertView = inflater.inflate(R.layout.catalogo_item_pager, null);
			ret = new HolderView();
			ret.pager = (ViewPager)convertView.findViewById( R.id.pager );
			ret.indicator = (CirclePageIndicator)convertView.findViewById( R.id.indicator );
			ret.verTodos = (Button) convertView.findViewById(R.id.verTodos);
			ret.titulo = (TextView)convertView.findViewById (R.id.titulo_pager);
			ret.icon = (ImageView)convertView.findViewById (R.id.icon);
			ret.bg = (RelativeLayout)convertView.findViewById( R.id.bg );
			// The holder is stored in the tag, so a recycled row skips the findViewById calls.
			convertView.setTag( ret );
		}else{
			ret = (HolderView)convertView.getTag();
		}
		
		try {
			// The button and background are reset first because a recycled row may last have shown
			// a line section, which hid the button and set a white background.
			ret.verTodos.setVisibility(View.VISIBLE);
			ret.bg.setBackgroundColor( getContext().getResources().getColor( R.color.creme ) );
			
			if (data.isLinha) {
				ret.verTodos.setVisibility(View.GONE);
				ret.bg.setBackgroundColor( getContext().getResources().getColor( R.color.branco ) );
			}
			
			Fonts.addFont( getContext(), "book.ttf", ret.titulo , Typeface.NORMAL);
	
			// A new pager adapter is built on every bind, so a recycled row's pager always shows
			// the pages of the section now at this position.
			final CatalogoTabPagerAdpterItem adpater = new CatalogoTabPagerAdpterItem ( getContext() );
			adpater.setDados(data);
			
			ret.pager.setAdapter( adpater );
			
			ret.indicator.setPageColor( getContext().getResources().getColor( R.color.laranja ) );
			ret.indicator.setViewPager( ret.pager );
			ret.indicator.setRadius( 10 );
			
			ret.titulo.setText (data.titulo);
			ret.icon.setImageResource(data.icone);

			// The listener is replaced on every bind so that it captures this row's data. Line
			// sections hide the button, so it only acts for the other sections.
			ret.verTodos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Bundle params = new Bundle ();
						params.putString("title", data.titulo.toUpperCase());
						CatalogoLista c = new CatalogoLista( );
						c.setArguments(params);
						
						Main.INSTANCE.filtro.onReset();
						Main.INSTANCE.filtro.setTitle(data.tituloFiltro);
						// FILTRO_TIPO receives the section's SQL fragment, for example "
						// Produto.Destaque = 1" for Destaques.
						Main.INSTANCE.filtro.FILTRO_TIPO = data.sql;
						// Navigation uses the fragment manager of NavegationFragmentsList.catalogo
						// and swaps R.id.containerCatalogo to the list screen.
						Main.INSTANCE.nav.change(NavegationFragmentsList.TAG_CATALOGO_LISTA, c, NavegationFragmentsList.catalogo.getFragmentManager(), R.id.containerCatalogo);
					} catch (Exception e) {
						
					}
				}
			});
		} catch(Exception e) {
			// Any failure while binding is logged, and the row is still returned, partly bound.
			Log.e ("ERRO", e.getMessage());
		}
		return convertView;
		
	}
	
	
	public class HolderView {
		Button verTodos;
		ImageView icon;
		TextView titulo;
		ViewPager pager;
		CirclePageIndicator indicator;
		RelativeLayout bg;
	}

}
