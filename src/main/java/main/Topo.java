/*
 * Controls the top bar: title, search field and the left and right icons. The constructor applies
 * the book.ttf font to the title and search field using Main.INSTANCE, so it must run after Main
 * has set it. Each init method sets only the views it touches and leaves the rest as earlier calls
 * left them, so the bar's look depends on the order of calls.
 */
package main;

import android.graphics.Typeface;
import android.view.View;

import com.androidquery.AQuery;
import com.racco.catalogo.R;

import utils.Fonts;

public class Topo {

    AQuery aq;
    /**
     * aq must point to a layout that holds the top-bar ids.
     */
    public Topo(AQuery aq){
        this.aq = aq;

        Fonts.addFont(Main.INSTANCE, "book.ttf",
                aq.id(R.id.topoTitulo).getTextView(), Typeface.NORMAL );

        Fonts.addFont(Main.INSTANCE, "book.ttf",
                aq.id(R.id.topoPesquisaEdit).getEditText(), Typeface.NORMAL );
    }

    /**
     * Search mode shows the search container in place of the title.
     */
    public void initPesquisa(){
        aq.id(R.id.topoContainerPesquisar).visibility(View.VISIBLE);
        aq.id(R.id.topoTitulo).visibility(View.GONE);

        aq.id(R.id.topoImgEsquerda).image(R.drawable.flecha_pra_esquerda);
        aq.id(R.id.topoImgDireira).image(R.drawable.pesquisa_close);

    }

    /**
     * Example: a title "Favoritos" returns "FAVORITOS"; upper-casing uses the default locale.
     */
    public String getTile(){
        return aq.id(R.id.topoTitulo).getText().toString().toUpperCase();
    }

    public void setHint(String value){
         aq.id(R.id.topoPesquisaEdit).getEditText().setHint(value);
    }

    /**
     * Same layout as search mode but with a fixed hint and the grid icon on the left.
     */
    public void initLocalizacao(){

        aq.id(R.id.topoContainerPesquisar).visibility(View.VISIBLE);
        aq.id(R.id.topoTitulo).visibility(View.GONE);
        aq.id(R.id.topoImgEsquerda).image(R.drawable.localizacao_grid);
        // Sets the image on topoClickDireita, while initPesquisa sets topoImgDireira; these are
        // different views.
        aq.id(R.id.topoClickDireita).image(R.drawable.topo_pesquisa);
        aq.id(R.id.topoPesquisaEdit).getEditText().setHint("Promotores");
    }

    public void initBack(){
        aq.id(R.id.topoImgEsquerda).image(R.drawable.flecha_pra_esquerda);
        aq.id(R.id.topoClickDireita).image(R.drawable.topo_pesquisa);

    }

    public void initBackListaMapa(){


        aq.id(R.id.topoImgEsquerda).image(R.drawable.localizacao_card);
        aq.id(R.id.topoClickDireita).image(R.drawable.topo_pesquisa);

    }

    public void initFavoritos(){
        aq.id(R.id.topoImgEsquerda).visibility(View.VISIBLE);
        aq.id(R.id.topoImgEsquerda).image(R.drawable.localizacao_grid);

    }

    /**
     * Differs from initFavoritos only by hiding the left icon; the image is still set, so a later
     * initFavoritos shows it.
     */
    public void initFavoritos2(){
        aq.id(R.id.topoImgEsquerda).visibility(View.GONE);
        aq.id(R.id.topoImgEsquerda).image(R.drawable.localizacao_grid);

    }



    /**
     * Both right-side views are hidden together and shown together by addDir.
     */
    public void removeDir(){
        aq.id(R.id.topoImgDireira).visibility(View.GONE);
        aq.id(R.id.topoClickDireita).visibility(View.GONE);
    }

    public void addDir(){
        aq.id(R.id.topoImgDireira).visibility(View.VISIBLE);
        aq.id(R.id.topoClickDireita).visibility(View.VISIBLE);
    }

    public void setTitle(String title){
        aq.id(R.id.topoTitulo).text(title);

    }


}
