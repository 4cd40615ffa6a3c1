/*
 * Wires the bottom navigation bar. Each of the three tab buttons disables itself and re-enables
 * the other two, so the current tab can't be tapped again, then logs an analytics event and passes
 * its tag and static fragment to Call.onSelect. The bc5 button opens a web page when a network is
 * available. change swaps the icons i1 to i3 to show the selected tab; button state and icon state
 * are set separately, so both must be kept in step.
 */
package main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.androidquery.AQuery;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.FragmentCustom;
import utils.NavegationFragmentsList;
import utils.NetworkUtils;
import utils.ToastGC;

public class Menu {

    AQuery aq;

    /**
     * aq must be bound to a layout that contains all of these ids; call receives every tab
     * selection.
     */
    public Menu(final AQuery aq, final Call call){

        this.aq = aq;

        this.aq.id(R.id.bc1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: tapping bc2 leaves bc2 disabled and unclickable while bc1 and bc3
                // become usable again.
                aq.id(R.id.bc1).enabled(false);
                aq.id(R.id.bc2).enabled(true);
                aq.id(R.id.bc3).enabled(true);
                aq.id(R.id.bc1).clickable(false);
                aq.id(R.id.bc2).clickable(true);
                aq.id(R.id.bc3).clickable(true);


                // Analytics failures are ignored so navigation still happens.
                try {
                    App.APP.addGoogleAnEvent("Navegação", "Load",
                            "Tela Inicial", "Home");
                }catch (Exception e) {}
                call.onSelect(NavegationFragmentsList.TAG_CATALOGO,
                        NavegationFragmentsList.catalogo);
            }
        });

        this.aq.id(R.id.bc2).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                aq.id(R.id.bc2).enabled(false);
                aq.id(R.id.bc1).enabled(true);
                aq.id(R.id.bc3).enabled(true);

                aq.id(R.id.bc2).clickable(false);
                aq.id(R.id.bc1).clickable(true);
                aq.id(R.id.bc3).clickable(true);

                try {
                    App.APP.addGoogleAnEvent("Navegação", "Load",
                            "Favoritos", "Favoritos");
                }catch (Exception e) {}
                call.onSelect(NavegationFragmentsList.TAG_FAVORITOS,
                        NavegationFragmentsList.favoritos);


            }
        });

        this.aq.id(R.id.bc3).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aq.id(R.id.bc3).enabled(false);
                aq.id(R.id.bc1).enabled(true);
                aq.id(R.id.bc2).enabled(true);

                aq.id(R.id.bc3).clickable(false);
                aq.id(R.id.bc1).clickable(true);
                aq.id(R.id.bc2).clickable(true);


                // Unlike the other tabs, this one navigates before logging, so an analytics
                // failure can't stop it.
                call.onSelect(NavegationFragmentsList.TAG_LOCALIZACAO,
                        NavegationFragmentsList.localicacao);

                try {
                    App.APP.addGoogleAnEvent("Navegação", "Load",
                            "Localização de Lojas", "Localização de Lojas");
                }catch (Exception e) {}
            }
        });


        this.aq.id(R.id.bc5).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses Main.INSTANCE as the Context for both the check and the toast, so the
                // activity must already have set it.
                if(!NetworkUtils.isNetworkConnected(Main.INSTANCE)){
                    ToastGC.makeText(Main.INSTANCE, "Sem conexão");
                }else {
                    String url = "http://catalogo.example/Site/Mania";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // The button's own Context starts the viewer for the URL.
                    v.getContext().startActivity(i) ;
                    try {
                        App.APP.addGoogleAnEvent("Navegação", "Load",
                                "RaccoMania", "RaccoMania");
                    }catch (Exception e) {}
                }


            }
        });

    }


    /**
     * TAG must not be null since equals is called on it; a tag matching none of the three tabs
     * leaves the icons unchanged.
     */
    public void change(String TAG){
        if (TAG.equals(NavegationFragmentsList.TAG_CATALOGO)) {

            aq.id(R.id.i1).image(R.drawable.menu_home_select);
            aq.id(R.id.i2).image(R.drawable.menu_favorito);
            aq.id(R.id.i3).image(R.drawable.menu_localizacao);
        } else if(TAG.equals(NavegationFragmentsList.TAG_FAVORITOS)){
            aq.id(R.id.i1).image(R.drawable.menu_home);
            aq.id(R.id.i2).image(R.drawable.menu_favorito_select);
            aq.id(R.id.i3).image(R.drawable.menu_localizacao);
        }else if (TAG.equals(NavegationFragmentsList.TAG_LOCALIZACAO)){
            aq.id(R.id.i1).image(R.drawable.menu_home);
            aq.id(R.id.i2).image(R.drawable.menu_favorito);
            aq.id(R.id.i3).image(R.drawable.menu_localizacao_select);
        }
    }



    /**
     * Implemented by Main, which hands the fragment to the navigator.
     */
    public interface Call{
       void onSelect(String TAG, FragmentCustom frag);
    }

}
