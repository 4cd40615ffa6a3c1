/*
 * Parent row of the category filter tree: a tap expands or collapses its children and swaps the
 * arrow images, the total label and the title font. The arrow and label switches apply only after
 * setTotal has stored a positive child count. Before that, only the children's visibility changes.
 */
package filtro;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.racco.catalogo.R;

import utils.Fonts;
import utils.ViewUtils;

import main.Main;

import model.DataProdutoCategoria;

public class FiltroItemPai extends FiltroItem implements View.OnClickListener {

    ImageView imgEsquerda;
    ImageView imgDireita;

    public FiltroItemPai(View v, DataProdutoCategoria data, String space){

        this.view = v;
        this.data = data;

        masterContainer = (RelativeLayout) v.findViewById(R.id.filtroLayoutMasterPai);

        Fonts.addFont(Main.INSTANCE, "book.ttf", (TextView) v.findViewById(R.id.filtros_item_titulo), Typeface.NORMAL);
        Fonts.addFont(Main.INSTANCE, "book.ttf", (TextView) v.findViewById(R.id.filtros_item_total_paipai), Typeface.NORMAL);

        ((TextView)v.findViewById(R.id.filtros_item_titulo)).setText(data.NomeBR);

        ViewUtils.marginUpadet((TextView)v.findViewById(R.id.filtros_item_titulo), 0, 0, 0, space.length()*10);

        // A non-empty space string means a second-level parent, which uses the second pair of
        // arrow images.
        if(space.length() > 0){
            imgDireita = (ImageView)v.findViewById(R.id.filtros_item_imagem_direita_paipai2);

            imgEsquerda = (ImageView)v.findViewById(R.id.filtros_item_imagem_esquerda_paipai2);

        }else{
            imgDireita = (ImageView)v.findViewById(R.id.filtros_item_imagem_direita_paipai);

            imgEsquerda = (ImageView)v.findViewById(R.id.filtros_item_imagem_esquerda_paipai);

        }
        imgDireita.setVisibility(View.VISIBLE);

        viewClick = (RelativeLayout) v.findViewById(R.id.filtro_click_container_item);
        viewClick.setOnClickListener(this);

        aq = new AQuery(v);
    }


    /**
     * Stores the count that gates the arrow handling, and sets the total label to empty text
     * instead of the number.
     */
    @Override
    public void setTotal(int value){
        total = value;
        ((TextView)view.findViewById(R.id.filtros_item_total_paipai)).setText("");

    }

    @Override
    public void onClick(View v) {
        // Nodes disabled by FiltroCategorias.onChangeCatalogoHide ignore taps.
        if(enabled){
            if(isOpen){
                onHideFilhos();
                isOpen = false;
            }else{
                onShowFilhos();
                isOpen = true;
            }
        }
    }

    /**
     * Collapsing recurses: each child's row is hidden and the child collapses its own children, so
     * closing a top-level parent also hides its grandchildren. The title goes back to the book
     * font.
     */
    @Override
    public void onHideFilhos(){
        if(total > 0){
            imgEsquerda.setVisibility(View.GONE);
            imgDireita.setVisibility(View.VISIBLE);

            ((TextView)view.findViewById(R.id.filtros_item_total_paipai)).setVisibility(View.VISIBLE);
            Fonts.addFont(Main.INSTANCE, "book.ttf", (TextView) view.findViewById(R.id.filtros_item_titulo), Typeface.NORMAL);

        }

        isOpen = false;
        for(FiltroItem item : filhos){
            item.masterContainer.setVisibility(View.GONE);
            item.onHideFilhos();

        }

    }

    /**
     * Expanding shows only direct children; a grandchild stays hidden until its own parent is
     * opened. The title switches to the bold font.
     */
    @Override
    public void onShowFilhos(){
        if(total > 0){
            imgEsquerda.setVisibility(View.VISIBLE);
            imgDireita.setVisibility(View.GONE);

            ((TextView)view.findViewById(R.id.filtros_item_total_paipai)).setVisibility(View.GONE);
            Fonts.addFont(Main.INSTANCE, "bold.otf", (TextView) view.findViewById(R.id.filtros_item_titulo), Typeface.NORMAL);

        }
        isOpen = true;
        for(FiltroItem item : filhos){
            item.masterContainer.setVisibility(View.VISIBLE);

        }

    }
}
