/*
 * Builds a product search from the filter panel and runs it. The constructor styles the panel,
 * creates the category tree and the value range, and binds the Limpar and Filtrar buttons.
 * onClickFiltrar checks the value range and calls getSQL once. It runs the result as a raw
 * ActiveAndroid query and, when rows come back, closes the menu and refreshes or opens the catalog
 * list. getSQL joins the typed name, the checked categories, the value SQL and the public type,
 * line and order fragments into one statement.
 */
package filtro;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import catalogoLista.CatalogoLista;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.SQLiteUtils;
import com.androidquery.AQuery;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.Dialogs;
import utils.Fonts;
import utils.NavegationFragmentsList;
import utils.Teclado;

import java.util.List;

import main.Main;

import model.DataProduto;
import model.DataProdutoCategoria;

public class Filtro {

    AQuery aq;

    public FiltroCategorias categoria;


    public List<DataProdutoCategoria> dadosPrecos;
    public List<DataProdutoCategoria> dadosCores;

    public FiltroValor valor;

    /**
     * #Filtro NOME
     */
    public String FILTRO_NOME = "";

    /**
     * #FILTRO TIPO = ÉOS ITENS PAPÁIIS GERAIS TIPO LAMPADAS, LUSTRES...
     */
    public String FILTRO_TIPO = "";

    /**
     * Raw SQL condition appended as it is by getSQL, like FILTRO_TIPO; empty means no line
     * restriction.
     */
    public String FILTRO_LINHA = "";

    /**
     * #CATEGORIAS É OS FILLHOS DO FILTRO CATEGORIA...
     */
    public String FILTRO_CATEGORIAS = "";

    /**
     * #SQL DE VALOR...
     */
    public String FILTRO_VALOR = "";

    /**
     * #SQL DE CORES...
     */
    public String FILTRO_CORES = "";

    /**
     * #ORDER QUE SERA UTILIZADO NO SQL...
     */
    public String FILTRO_ORDER = "";

    /**
     * Expects aq to be rooted on a view that holds the filter panel ids. FiltroCategorias queries
     * the database and inflates its tree here, and FiltroValor is given this instance.
     */
    public Filtro(final AQuery aq) {
        this.aq = aq;

        Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.filtro_pesquisa_edit).getEditText(), Typeface.NORMAL);
        Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.filtro_palavra).getTextView(), Typeface.NORMAL);
        Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.filtro_titulo_filtro).getTextView(), Typeface.NORMAL);
        Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.filtrar).getButton(), Typeface.NORMAL);
        Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.limpar).getButton(), Typeface.NORMAL);


        categoria = new FiltroCategorias(aq);

        valor = new FiltroValor(aq, this);

        // AQuery binds these clicks by method name through reflection, so renaming onClickLimpar
        // or onClickFiltrar breaks the buttons.
        aq.id(R.id.limpar).clicked(this, "onClickLimpar");

        aq.id(R.id.filtrar).clicked(this, "onClickFiltrar");

        aq.id(R.id.masterFiltro).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Teclado.hideSoftKeyboard(Main.INSTANCE, aq.id(R.id.filtro_pesquisa_edit).getEditText().getApplicationWindowToken());

            }
        });

    }

    public void setTitle(String title){
        aq.id(R.id.filtro_titulo_filtro).text(title);
    }

    /**
     * CLICK LIMPAR...
     */
    public void onClickLimpar() {
        // Any failure while resetting is swallowed, so the panel may be left partly cleared.
        try {
            valor.limpar();
            aq.id(R.id.filtro_pesquisa_edit).getEditText().setText("");
            categoria.allDisable();


            Teclado.hideSoftKeyboard(Main.INSTANCE, aq.id(R.id.filtro_pesquisa_edit).getEditText().getApplicationWindowToken());

        } catch (Exception e) {

        }

    }

    /**
     * CLICK FILTRAR...
     * isValor... SE É MIN MAX É CORRETO...
     */
    public void onClickFiltrar() {
        // Declared outside the try so the log below prints whatever query was built, even when
        // running it fails; it stays empty when the range check is false or something throws
        // before getSQL.
        String sql = "";
        try {
            Teclado.hideSoftKeyboard(Main.INSTANCE, aq.id(R.id.filtro_pesquisa_edit).getEditText().getApplicationWindowToken());

            // A false range check shows the min/max message and skips the query entirely.
            if (valor.isValor()) {

                Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql = getSQL(), null);
                List<DataProduto> p = SQLiteUtils.processCursor(DataProduto.class, cursor);
                cursor.close();

                if (p.size() > 0) {
                    Main.INSTANCE.closeMenu();

                    // Runs 600 ms after closeMenu on a Handler made in this click. An existing
                    // list fragment is told to re-filter; otherwise a new CatalogoLista titled
                    // PESQUISA is placed in containerCatalogo, with the shared type fragment
                    // cleared first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(CatalogoLista.INSTANCE != null){
                                CatalogoLista.INSTANCE.changeFiltro();
                            }else{
                                Bundle b = new Bundle();
                                b.putString("title", "PESQUISA");
                                CatalogoLista ca = new CatalogoLista();
                                ca.setArguments(b);



                                Main.INSTANCE.filtro.FILTRO_TIPO = "";

                                Main.INSTANCE.nav.change(NavegationFragmentsList.TAG_CATALOGO_LISTA, ca, NavegationFragmentsList.catalogo.getFragmentManager(), R.id.containerCatalogo);
                            }

                        }
                    }, 600);

                } else {

                    Dialogs.addYes(Main.INSTANCE, "Não há produtos em sua pesquisa! realize outra pesquisa ou limpe o filtro");
                }


            } else {

                Dialogs.addYes(Main.INSTANCE, "O valor mínimo tem que ser maior que o valor máximo! limpe o filtro");

            }
        } catch (Exception e) {
            // A failing query or view lookup ends here with the same no-products dialog.
            Dialogs.addYes(Main.INSTANCE, "Não há produtos em sua pesquisa! realize outra pesquisa ou limpe o filtro");
        }

        // Logs the query built above; getSQL is not called again, so one event is sent.
        Log.e("SQL", sql);

    }

    /**
     * Monta o SQL com todos os filtros:
     * categorias, linha, tipo, nome, valor e order.
     */
    public String getSQL() {
        // Reads the search box on every call, so FILTRO_NOME always mirrors the current text.
        FILTRO_NOME = aq.id(R.id.filtro_pesquisa_edit).getEditText().getText().toString();

        try {
            // Each getSQL call reports the search text to analytics; a failure there does not stop
            // the query from being built.
            App.APP.addGoogleAnEvent("Filtro", "Filter", FILTRO_NOME, "Filtros");

        } catch (Exception e) {

        }

        FILTRO_CATEGORIAS = categoria.getSQL();
        FILTRO_VALOR = valor.getSql();

        // With no filter at all, the query selects every active product plus the order fragment,
        // without GROUP BY.
        if (FILTRO_CATEGORIAS.equals("") && FILTRO_TIPO.equals("") && FILTRO_VALOR.equals("") && FILTRO_NOME.equals("") && FILTRO_LINHA.equals("")) {
            return "SELECT * FROM Produto WHERE Status = 1 " + FILTRO_ORDER;
        } else {
            String WHERE = " WHERE Status = 1 AND";

            String SQL_FINAL = "";


            // FILTRO CATEGORIA...
            if (!categoria.getSQL().equals("")) {
                // Checked categories force a join with ProdutoCategoria; the GROUP BY added at the
                // end keeps a product that matches several checked categories to one row.
                SQL_FINAL = "SELECT Produto.* FROM Produto INNER JOIN ProdutoCategoria ON Produto.Codigo = ProdutoCategoria.Codigo WHERE (" + categoria.getSQL() + ") AND Produto.Status = 1";

            } else {
                SQL_FINAL = "SELECT * FROM Produto " + WHERE + "  ";
            }

            String sql_normal = " Produto.NomeBR LIKE '%";


            // FILTRO LINHA...
            if (!FILTRO_LINHA.equals("")) {
                // Each clause adds its own AND only when an earlier clause was written after the
                // WHERE; when none was, the base SQL already ends in AND.
                if (!categoria.getSQL().equals("")) {
                    SQL_FINAL = SQL_FINAL + " AND ";
                }

                SQL_FINAL = SQL_FINAL + FILTRO_LINHA;
            }


            // FILTRO TIPO GERAL...
            if (!FILTRO_TIPO.equals("")) {
                if (!FILTRO_LINHA.equals("") || !categoria.getSQL().equals("")) {
                    SQL_FINAL = SQL_FINAL + " AND ";
                }

                SQL_FINAL = SQL_FINAL + FILTRO_TIPO;
            }

            // FILTRO NOME... (aspas simples escapadas para o literal SQL)
            if (!FILTRO_NOME.equals("")) {
                if (!FILTRO_LINHA.equals("") || !FILTRO_TIPO.equals("") || !categoria.getSQL().equals("")) {
                    SQL_FINAL = SQL_FINAL + " AND ";
                }

                // Example: only the name abc and a value range set gives SELECT * FROM Produto
                // WHERE Status = 1 AND Produto.NomeBR LIKE '%abc%' AND, then the value SQL, which
                // adds no AND because no line, type or category was written.
                if (FILTRO_LINHA.equals("") && FILTRO_TIPO.equals("") && categoria.getSQL().equals("")) {
                    SQL_FINAL = SQL_FINAL + sql_normal + FILTRO_NOME.replace("'", "''") + "%' AND ";
                } else {
                    SQL_FINAL = SQL_FINAL + sql_normal + FILTRO_NOME.replace("'", "''") + "%' ";
                }

            }


            // FILTRO VALOR...
            if (!FILTRO_VALOR.equals("")) {
                if (!FILTRO_LINHA.equals("") || !FILTRO_TIPO.equals("") || !categoria.getSQL().equals("")) {
                    SQL_FINAL = SQL_FINAL + " AND ";
                }

                // valor.getSql() is called again here instead of reusing FILTRO_VALOR, so it has
                // to return the same text on both calls.
                SQL_FINAL = SQL_FINAL + valor.getSql();
            }

            // FILTRO_ORDER goes after GROUP BY, so it should be empty or a complete ORDER BY
            // clause.
            return SQL_FINAL + " GROUP BY Produto.Codigo " + FILTRO_ORDER;
        }
    }

    /**
     * Clears order, type and line on the filter held by Main, leaving the name, categories and
     * value as they are.
     */
    public void onReset(){
        Main.INSTANCE.filtro.FILTRO_ORDER = "";
        Main.INSTANCE.filtro.FILTRO_TIPO = "";
        Main.INSTANCE.filtro.FILTRO_LINHA = "";

    }
}
