/*
 * Base node of the category filter tree, holding its view, data row, click area, selection flag,
 * children and child count; the show and hide hooks are empty here and overridden by
 * FiltroItemPai.
 */
package filtro;

import android.view.View;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import model.DataProdutoCategoria;

public class FiltroItem {

    public View view;

    public AQuery aq;

    public boolean enabled = true;

    /**
     * Container principal do item...
     */
    public RelativeLayout masterContainer;

    /**
     * É O FIltro...
     */
    public DataProdutoCategoria data;

    public RelativeLayout viewClick;

    /**
     * Item aberto / marcado...
     */
    public boolean isOpen = false;

    /**
     * FILHOS...
     */
    public List<FiltroItem> filhos = new ArrayList<FiltroItem>();


    public int total = 0;


    public void onHideFilhos(){

    }

    public void setTotal(int value){
        total = value;

    }

    public void onShowFilhos(){

    }



}
