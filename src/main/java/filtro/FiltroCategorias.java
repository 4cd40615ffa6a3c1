/*
 * Builds a collapsible three-level category tree from DataProdutoCategoria rows and turns its
 * checked leaves into a WHERE fragment. Top rows have IsPai true, and a row's children have
 * NomeBRSub equal to its NomeBR; third-level rows must also share the child's NomeBRPai. A node
 * with children becomes a FiltroItemPai, and one without becomes a FiltroItemFilho. All views go
 * flat into one container, indented by their space string. filhos holds only leaves, which getSQL
 * reads, while all holds every node, which allDisable and onChangeCatalogoHide walk.
 */
package filtro;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.androidquery.AQuery;
import com.nineoldandroids.view.ViewHelper;
import com.racco.catalogo.R;

import utils.Fonts;
import utils.Teclado;

import java.util.ArrayList;
import java.util.List;

import main.Main;

import model.DataProdutoCategoria;

public class FiltroCategorias implements View.OnClickListener {


    TextView titulo;
    LinearLayout containerItens;

    ImageView seta;

    AQuery aq;

    List<DataProdutoCategoria> dadosCategoria ;

    /**
     * Leaves only, in tree order; getSQL builds its OR list from these.
     */
    List<FiltroItemFilho> filhos = new ArrayList<FiltroItemFilho>();

    List<FiltroItem> all = new ArrayList<FiltroItem>();

    /**
     * Whether the tree container is shown; flipped by the header click and reset by onClose.
     */
    public boolean isOpen = false;

    public FiltroCategorias(AQuery aq){
        this.aq = aq;

        onPopuleCategoria();
    }


    /**
     * Popule Categoria é uam pra arvode de filtro monssta... mas funciona
     */
    private void onPopuleCategoria(){

        // Queried once at construction, so rows added later appear only in a new instance.
        List<DataProdutoCategoria> resp = new Select().distinct().from(DataProdutoCategoria.class).where("IsPai = ?", true).groupBy("NomeBR").execute();

        // The header and container fields are assigned only inside this branch, so onClick,
        // onClose and allDisable rely on at least one parent row existing.
        if(resp.size() > 0){
            View v = Main.INSTANCE.getLayoutInflater().inflate(R.layout.filtros_container_item, null);
            ((LinearLayout)aq.id(R.id.containerFiltros).getView()).addView(v);

            Fonts.addFont(Main.INSTANCE, "book.ttf", (TextView) v.findViewById(R.id.filtroTituloContainerItem), Typeface.NORMAL);
            Fonts.addFont(Main.INSTANCE, "book.ttf", (TextView) v.findViewById(R.id.filtro_qualquer), Typeface.NORMAL);

            containerItens = (LinearLayout) v.findViewById(R.id.containerFiltroItens);
            seta = (ImageView) v.findViewById(R.id.filtroImagemItemContainer);
            ((LinearLayout) v.findViewById(R.id.filtroOpenClickSlide)).setOnClickListener(this);

            containerItens.setVisibility(View.GONE);

            titulo = (TextView) v.findViewById(R.id.filtro_qualquer);


            for(DataProdutoCategoria dataProdutoCategoria : resp){
                // Counts direct children; passed to setTotal, which turns on the parent's arrow
                // and label handling.
                int totalpaiGeral = 0;
                List<DataProdutoCategoria> dadosSub = new Select().distinct().from(DataProdutoCategoria.class).where("NomeBRSub = ?", dataProdutoCategoria.NomeBR).groupBy("NomeBR").execute();
                FiltroItem paiGeral = null;
                if(dadosSub.size() > 0){
                    View vt = Main.INSTANCE.getLayoutInflater().inflate(R.layout.filtros_item_pai, null);
                     // An empty space string marks the top level: no indent, and FiltroItemPai
                     // picks the top-level arrow images.
                     paiGeral = new FiltroItemPai(vt, dataProdutoCategoria, "");

                    all.add(paiGeral);
                }else{
                    View vt = Main.INSTANCE.getLayoutInflater().inflate(R.layout.filtros_item_filho, null);
                     paiGeral = new FiltroItemFilho(vt, dataProdutoCategoria, "");
                    filhos.add((FiltroItemFilho) paiGeral);

                    all.add(paiGeral);
                }
                // Views are appended depth-first, so each node's children follow it directly in
                // the flat container.
                containerItens.addView(paiGeral.view);

                for(DataProdutoCategoria dadoSub : dadosSub){
                    List<DataProdutoCategoria> dadosSubSub = new Select().distinct().from(DataProdutoCategoria.class).where("NomeBRSub = ?", dadoSub.NomeBR).and("NomeBRPai = ?", dadoSub.NomeBRPai).groupBy("NomeBR").execute();

                    FiltroItemPai paiSub = null;
                    int totalpaiGeralSub= 0;
                    if(dadosSubSub.size() > 0){
                        View vt = Main.INSTANCE.getLayoutInflater().inflate(R.layout.filtros_item_pai, null);
                        paiSub = new FiltroItemPai(vt, dadoSub, "    ");
                        containerItens.addView(paiSub.view);
                        // paiGeral can be a leaf only when dadosSub is empty, and then this loop
                        // never runs.
                        paiGeral.filhos.add(paiSub);
                        all.add(paiSub);
                        totalpaiGeral++;
                    }else{
                        View vt = Main.INSTANCE.getLayoutInflater().inflate(R.layout.filtros_item_filho, null);
                        FiltroItemFilho filhoSub = new FiltroItemFilho(vt, dadoSub, "    ");
                        containerItens.addView(filhoSub.view);
                        paiGeral.filhos.add(filhoSub);
                        totalpaiGeral++;
                        filhos.add(filhoSub);
                        all.add(filhoSub);
                    }
                    // Runs only when dadosSubSub is non-empty, which is exactly when paiSub was
                    // created, so paiSub is never null here.
                    for(DataProdutoCategoria dadoSubSub : dadosSubSub){

                        View vt = Main.INSTANCE.getLayoutInflater().inflate(R.layout.filtros_item_filho, null);
                        FiltroItemFilho filhoSubSub = new FiltroItemFilho(vt, dadoSubSub, "        ");
                        containerItens.addView(filhoSubSub.view);
                        paiSub.filhos.add(filhoSubSub);
                        totalpaiGeralSub++;
                        filhos.add(filhoSubSub);
                        all.add(filhoSubSub);
                    }
                    if(paiSub != null){
                        // Called before setTotal, so total is still 0 and only the children are
                        // hidden, not the arrow or the label.
                        paiSub.onHideFilhos();
                    }

                    if(totalpaiGeralSub > 0){
                        paiSub.setTotal(totalpaiGeralSub);
                    }
                }

                paiGeral.onHideFilhos();
                if(totalpaiGeral > 0){
                    paiGeral.setTotal(totalpaiGeral);
                }
            }

        }

    }


    @Override
    public void onClick(View v) {
        // Hides the keyboard before toggling the container, then sets the arrow image to match the
        // new isOpen.
        Teclado.hideSoftKeyboard(Main.INSTANCE, aq.id(R.id.filtro_pesquisa_edit).getEditText().getApplicationWindowToken());

        if(isOpen){
            seta.setImageResource(R.drawable.filro_pra_baixo);
            containerItens.setVisibility(View.GONE);
            isOpen = false;
        }else{
            seta.setImageResource(R.drawable.filtro_pra_cima);
            containerItens.setVisibility(View.VISIBLE);
            isOpen = true;
        }

    }

    /**
     * RETURNA TODOS ON SQL...
     * Retorna vazio se nenhum filho estiver marcado.
     */
    public String getSQL(){
        String s = "";
        try{
            int i = 0;
            int m = 0;
            // Each checked leaf adds a NomeBR AND NomeBRPai pair followed by " OR ". AND binds
            // tighter than OR, so each pair stays together. Quotes are doubled as in Filtro.
            for(FiltroItemFilho f : filhos){
                if(f.isOpen){
                    s +="ProdutoCategoria.NomeBR = '" + f.data.NomeBR.replace("'", "''")+"' " +
                            "AND ProdutoCategoria.NomeBRPai = '" + f.data.NomeBRPai.replace("'", "''")+"'" +
                            " OR ";
                    m++;

                }

                i++;
            }


            // Drops the last three characters of the trailing ' OR ', leaving a space. With
            // nothing checked, s is empty, substring throws, and the catch returns the empty
            // string. Example: one checked leaf with NomeBR A and NomeBRPai B gives
            // ProdutoCategoria.NomeBR = 'A' AND ProdutoCategoria.NomeBRPai = 'B' followed by a
            // space.
            s = s.substring(0, s.length() - 3);
            return s;
        }catch (Exception e){

        }

        return s;


    }

    /**
     * Desativa todos os filtros e os pais...
     */
    public void allDisable(){
        // Collapses the container, then unselects and hides each leaf, then collapses every node
        // so parent arrows and children reset; the header label returns to Qualquer.
        onClose();
        for(FiltroItemFilho f : filhos){
            f.disable();
        }

        for(FiltroItem f : all){

            f.onHideFilhos();
        }
        titulo.setText("Qualquer");
    }


    /**
     * Desabilita os itens que não têm categoria com LancamentoCAT = TRUE
     */
    public void onChangeCatalogoHide(){
        onClose();

        for(FiltroItem f : all){
            int total =  new Select().from(DataProdutoCategoria.class).where("LancamentoCAT = ?", true).and("NomeBRPai = ?", f.data.NomeBRPai).and("NomeBR = ?", f.data.NomeBR).count();
            // Nodes with no such rows are greyed to 20% opacity and marked not enabled, which
            // FiltroItemPai.onClick checks; nothing here enables a node again.
            if(total <= 0){
                f.enabled = false;
                ViewHelper.setAlpha(f.masterContainer, 0.2f);
            }

        }
    }

    /**
     * Collapses the tree container without touching any selection.
     */
    public void onClose(){
        seta.setImageResource(R.drawable.filro_pra_baixo);
        containerItens.setVisibility(View.GONE);
        isOpen = false;
    }


}
