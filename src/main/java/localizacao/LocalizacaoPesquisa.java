/*
 * Lists nearby stores from the local database and filters them as the user types in the header
 * search field. INICIALIZE sets up the header and back button, then after a 300 ms delay loads
 * stores within Localizacao.KM, builds the row adapter over them and only then attaches the text
 * watcher, because the watcher writes into that adapter. Each keystroke runs a raw SQL query,
 * swaps the adapter's contents and shows the "sem" view when nothing matches. Both teardown
 * callbacks hide the soft keyboard.
 */
package localizacao;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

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

import model.DataLocal;

public class LocalizacaoPesquisa extends FragmentCustom {
   

	AQuery aq;      
	Topo topo;
	
	LocalizacaoListaAdapterPesquisa adapter;
	
	/**
	 * Starts empty and is replaced by the delayed query result, which becomes the adapter's list.
	 */
	List<DataLocal> dados= new ArrayList<DataLocal>();
	
	public LocalizacaoPesquisa() {
		
		setId(R.layout.localizacao_pesquisa);
	}
	
	
	@Override
	public void INICIALIZE(Bundle savedInstanceState) {
		super.INICIALIZE(savedInstanceState);

		 try{
			 
			 aq = new AQuery(rootView);
			 topo = new Topo(aq);
			 topo.initPesquisa();
			 initEvents();
			
			 Fonts.addFont(rootView.getContext(), "book.ttf",(aq.id(R.id.sem).getTextView()) , Typeface.NORMAL);
			 
	            topo.setHint("Pesquisa lojas");
	            
				 try{
					 App.APP.addGoogleAnEvent("Navegação", "Load", "Listagem de Lojas", "Listagem de Lojas");
				 }catch(Exception ee){};
				 
				 
					// Clearing the text fires onTextChanged with an empty string, which restores
					// the nearby-stores list.
					aq.id(R.id.topoClickDireita).clicked( new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							aq.id(R.id.topoPesquisaEdit).getEditText().setText("");
							
						}
					});
		
                  // The list stays invisible until the delayed load fills it and fades it in.
                  ViewHelper.setAlpha(aq.id(R.id.list).getView(), 0.0f);
					
                  
                  // loads the nearby stores after a short delay, then fades the list in
                  new Handler().postDelayed(new Runnable() {
  					
  					@Override
  					public void run() {
  						// Left before the delay ended: no activity to build the list in.
  						if(getActivity() == null) return;
  						
								// Keeps active stores (Status 1) with non-zero coordinates and a
								// stored Distancia below Localizacao.KM, nearest first.
								dados = new Select().from(DataLocal.class).where("Latitude != ?", 0).and("Status = ?",1).and("Longitude != ?", "0").and("Distancia < ?", Localizacao.KM).orderBy("Distancia ASC").execute();
								adapter = new LocalizacaoListaAdapterPesquisa(getActivity(),0,dados);
								// The adapter needs this fragment to reach its activity and
								// fragment manager when a row opens a route.
								adapter.setMain(LocalizacaoPesquisa.this);
								aq.id(R.id.list).adapter(adapter);
								
								
								// Must run after the adapter exists, since every text change calls
								// adapter.clear and addAll.
								initPesquisa();
								
				    			// The loading view fades out over 100 ms while the list fades in
				    			// over 800 ms.
				    			ViewPropertyAnimator.animate(aq.id(R.id.load_catalogo_pesquisa).getView()).setDuration(100).alpha(0.0f);
								ViewPropertyAnimator.animate(aq.id(R.id.list).getView()).setDuration(800).alpha(1);
  						
  					}
                  
  					}, 300);
			 
		 }
		catch(Exception e){}
		
	}
	
	private void initEvents() {

		aq.id(R.id.topoClickEsquerda).clicked( new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Leaving the screen takes two steps: pop the fragment back stack and drop the
				// matching entry from the app's own navigation history.
				getFragmentManager().popBackStack();
				Main.INSTANCE.nav.removeItemBack();

			}

		});

	}
	
	
	Cursor cursor;
	public void initPesquisa(){
	
		aq.id(R.id.topoPesquisaEdit).getEditText().addTextChangedListener( new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
				try{
					// Non-empty text matches anywhere in name, address or city, passed as bound
					// arguments: typing "cen" searches "%cen%", sorted by city.
					if (s.length() > 0) {
						String filtro = "%" + s.toString() + "%";
						cursor = ActiveAndroid
								.getDatabase()
								.rawQuery(
										"SELECT * FROM Local WHERE Status = 1 AND  (Nome LIKE ? OR Endereco LIKE ?  OR Cidade LIKE ?)   ORDER BY Cidade ASC",
												new String[]{filtro, filtro, filtro});
						
					}else{
						
						// Empty text goes back to active stores within Localizacao.KM by distance;
						// unlike the first load, this query does not filter out zero coordinates.
						cursor = ActiveAndroid
								.getDatabase()
								.rawQuery(
										"SELECT * FROM Local WHERE Status = 1 AND Distancia < "+Localizacao.KM+" ORDER BY Distancia ASC",
												null);
					}
				
				List<DataLocal> resp = SQLiteUtils.processCursor(DataLocal.class, cursor);
				
						// The "sem" view is shown only when the query returned no rows.
						if(resp.size() > 0){
							aq.id(R.id.sem).visibility(View.GONE);
						}else{
							aq.id(R.id.sem).visibility(View.VISIBLE);
						}
				
						adapter.clear();
					    adapter.addAll(resp);
					    adapter.notifyDataSetChanged();
					    // The cursor is closed only after processCursor has read all rows.
					    cursor.close();
				
				}catch(Exception e)
				{}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			
				
			}

		});

	}
	
	
	@Override
	public void onDestroyView() {
		try{
			// Exceptions are ignored because the views or context may already be gone during
			// teardown.
			Teclado.hideSoftKeyboard(aq.getContext(), aq.id(R.id.topoPesquisaEdit).getEditText().getApplicationWindowToken());
		}catch(Exception e){}
		super.onDestroyView();
	
	}
	
	@Override
	public void onDestroy()
	{
		try{
			Teclado.hideSoftKeyboard(aq.getContext(), aq.id(R.id.topoPesquisaEdit).getEditText().getApplicationWindowToken());
		}catch(Exception e){}
		super.onDestroy();
		
	}
	
	
	
}
