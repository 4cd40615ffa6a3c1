/*
 * Leaf row of the category filter: a tap toggles isOpen, which FiltroCategorias.getSQL reads to
 * include this category, and underlines the title while it is selected.
 */
package filtro;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.racco.catalogo.R;

import utils.Fonts;
import utils.ViewUtils;

import main.Main;

import model.DataProdutoCategoria;

public class FiltroItemFilho extends FiltroItem implements View.OnClickListener {


    public FiltroItemFilho(View v, DataProdutoCategoria data, String space){
        this.view = v;
        this.data = data;

        masterContainer = (RelativeLayout) v.findViewById(R.id.filtroLayoutMasterFilho);

        viewClick = (RelativeLayout) v.findViewById(R.id.filtro_click_container_item_filho);
        viewClick.setOnClickListener(this);

        Fonts.addFont(Main.INSTANCE, "book.ttf", (TextView) v.findViewById(R.id.filtros_item_titulo), Typeface.NORMAL);
        Fonts.addFont(Main.INSTANCE, "book.ttf", (TextView) v.findViewById(R.id.filtros_item_total), Typeface.NORMAL);
        ((TextView)v.findViewById(R.id.filtros_item_titulo)).setText(data.NomeBR);
        // The left margin is ten per space character: 0 at the top level, 40 at the second level
        // and 80 at the third.
        ViewUtils.marginUpadet((TextView)v.findViewById(R.id.filtros_item_titulo), 0, 0, 0, space.length()*10);
    }



    @Override
    public void onClick(View v) {
        // Deselecting sets the paint flags to 0, which clears every flag on the title, not only
        // the underline.
        if(isOpen){
            ((ImageView)view.findViewById(R.id.filtros_item_imagem_filho_ok)).setVisibility(View.GONE);
            isOpen = false;
            ((TextView)view.findViewById(R.id.filtros_item_titulo)).setPaintFlags(0);
        }else{
            ((ImageView)view.findViewById(R.id.filtros_item_imagem_filho_ok)).setVisibility(View.GONE);
            // The selected state is shown by adding the underline flag to the existing flags.
            isOpen = true;
            ((TextView)view.findViewById(R.id.filtros_item_titulo)).setPaintFlags(((TextView)view.findViewById(R.id.filtros_item_titulo)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /**
     * Used by FiltroCategorias.allDisable: unselects the leaf and also hides its whole row,
     * top-level leaves included.
     */
    public void disable(){
        isOpen = false;
        ((TextView)view.findViewById(R.id.filtros_item_titulo)).setPaintFlags(0);
        ((ImageView)view.findViewById(R.id.filtros_item_imagem_filho_ok)).setVisibility(View.GONE);
        masterContainer.setVisibility(View.GONE);
    }

}
