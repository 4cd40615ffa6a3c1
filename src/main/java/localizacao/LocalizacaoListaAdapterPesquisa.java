package localizacao;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.Fonts;
import utils.FragmentCustom;
import utils.NetworkUtils;
import utils.ToastGC;

import java.util.List;

import main.Main;

import model.DataLocal;

/**
 * Row adapter for the store search list. setMain must be called before rows are tapped or distance
 * results arrive, because both paths use the stored fragment.
 */
public class LocalizacaoListaAdapterPesquisa extends ArrayAdapter<DataLocal> {
	
	private LayoutInflater inflater = null; 
	private FragmentCustom fragment;
	
	 public LocalizacaoListaAdapterPesquisa(Context context, int resource, List<DataLocal> objects) {
		super(context, resource, objects);
		this.inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public class HolderView {
	    public RelativeLayout click;
	    public TextView fone;
		TextView titulo, local;
	    
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		final DataLocal data = getItem(position);
		final HolderView holder ;
	    if (convertView == null) {
	    	
	    	// Rows are inflated without a parent and reused through convertView, so every field
	    	// must be set again on each bind.
	    	convertView = inflater.inflate(R.layout.localizacao_item, null);
	      
	      holder = new HolderView();
	      holder.titulo = (TextView) convertView.findViewById(R.id.tituloLocal);
	      holder.local = (TextView) convertView.findViewById(R.id.localLocal);
	      
	      holder.click = (RelativeLayout)convertView.findViewById(R.id.clickLocal);
	      holder.fone= (TextView) convertView.findViewById(R.id.tituloFone);
	      
	      convertView.setTag(holder);
	      
	    } else {
	      // A recycled row carries the HolderView stored by setTag when it was first inflated.
	      holder = (HolderView) convertView.getTag();
	    }
	    
	    // Any failure while binding is ignored, and the row is returned partly filled.
	    try{
	    	
	    	
	     Fonts.addFont(getContext(), "book.ttf", holder.titulo, Typeface.NORMAL); 
	     Fonts.addFont(getContext(), "book.ttf", holder.local, Typeface.NORMAL); 
	     Fonts.addFont(getContext(), "book.ttf", holder.fone, Typeface.NORMAL); 
	     
	      holder.titulo.setText(data.Nome);
	      holder.local.setText(data.Endereco);
	      holder.fone.setText(data.FoneResidencial);
	      
	      // Offline rows show the plain address. Online rows get a distance prefix from
	      // addDistance.
	      if(!NetworkUtils.isNetworkConnected(Main.INSTANCE)){
	    	  holder.local.setText(data.Endereco);
	      }else{
	    	   // Without a fix this throws; the row still gets its click below.
	    	   try{ addDistance(holder, data); }catch(Exception e){}
	      }
	    
	      
	      holder.click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				if(!NetworkUtils.isNetworkConnected(Main.INSTANCE)){
					ToastGC.makeText(Main.INSTANCE, "Para traçar rota é nescessario internet!");
				}else{
					
					// TITLE is static and is set before Rota is built, because Rota reads it for
					// its analytics label.
					Rota.TITLE = data.NomeBR;
					Bundle param = new Bundle();
					// Rota reads "p1" as latitude and "p2" as longitude.
					param.putDouble("p1",data.Latitude);
					param.putDouble("p2", data.Longitude);
					Rota r = new Rota();
					r.setArguments(param);
					Main.INSTANCE.nav.change("ROTA_LISTA", r,fragment.getFragmentManager(),R.id.containerLocListaPesquisa);
				
				}
				
			}
		});
	      
	    }catch(Exception e){}
	    
	    return convertView;
	}

	private void addDistance(HolderView holder, DataLocal dataCurrent) {

		// entrou makes the distance lookup run once per item. Later binds reuse distanciaSTR,
		// which is filled only when a lookup returned non-empty values. The tag names the store
		// the row shows.
		holder.local.setTag(dataCurrent);
		if(dataCurrent.entrou){
			if(dataCurrent.distanciaSTR != null) holder.local.setText("("+dataCurrent.distanciaSTR +") "+dataCurrent.Endereco);
	   	 }else{
	   		 
				// This needs a GPS fix. With a null location it throws, and getView's catch
				// around this call swallows the error.
				final 	LatLng meuLocal = new LatLng(App.APP.GPS.location.getLatitude(),App.APP.GPS.location.getLongitude());
				final 	LatLng lugar = new LatLng(dataCurrent.Latitude, dataCurrent.Longitude);
	   		    // The flag is set before the request, so rebinding while a lookup is pending does
	   		    // not start a second one. A failed lookup clears it.
	   		    dataCurrent.entrou = true;
					
					GpsCurrent.getDistanceInfo(meuLocal, lugar,new GpsCurrent.CALL() {
					
					@Override
					public void onComplete(String distancia, String time, String cidade) {

						// Empty strings mean no result, so the row keeps the address without a
						// prefix.
						if(!distancia.equals("") && !time.equals("")){
						fragment.getActivity().runOnUiThread(new Runnable() {
							public void run(){
								
							
							 // Only while the row still shows this store.
							 if(holder.local.getTag() == dataCurrent) holder.local.setText("("+distancia +") "+dataCurrent.Endereco);
							 dataCurrent.distanciaSTR = distancia;
							
							} });
					
						}else{
							dataCurrent.entrou = false;
						}
					}
				});
						
	   	 }
	}
	
	public void setMain(FragmentCustom fragment){

		this.fragment = fragment;
	}
}
