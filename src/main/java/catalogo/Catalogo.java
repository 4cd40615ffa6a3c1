/*
 * Builds the catalogue home screen. INICIALIZE runs five database queries (launches, best sellers,
 * highlights, promotions and product lines) and wraps each result in a DataCatalogo with a title,
 * icon, filter SQL and filter title. Only the non-empty sections go into dados, which feeds a
 * CatalogoAdapter bound to R.id.list, one row per section. eventClick then sends a tap on the
 * header's right side to the search screen and a tap on the left side to the app menu. INICIALIZE
 * uses rootView from FragmentCustom to find its views.
 */
package catalogo;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import catalogoPesquisa.CatalogoPesquisa;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.androidquery.AQuery;
import com.racco.catalogo.R;

import utils.FragmentCustom;
import utils.NavegationFragmentsList;

import java.util.ArrayList;
import java.util.List;

import main.Main;
import main.Topo;

import model.DataCatalogo;
import model.DataProduto;

public class Catalogo extends FragmentCustom {
	AQuery aq;
	Topo topo;
	CatalogoAdapter adp;
	
	/**
	 * Sections shown on screen, in display order. INICIALIZE appends to this list without clearing
	 * it, so each call adds every non-empty section again.
	 */
	List<DataCatalogo> dados = new ArrayList<DataCatalogo>();
	public Catalogo () {
		setId (R.layout.catalogo);
	}
	
	

	@Override
	public void INICIALIZE(Bundle savedInstanceState) {
		DataCatalogo lancamento = new DataCatalogo();
		DataCatalogo mais = new DataCatalogo();
		DataCatalogo destaque = new DataCatalogo();
		DataCatalogo promocoes = new DataCatalogo();
		DataCatalogo linha = new DataCatalogo();

		
		lancamento.titulo = "Lançamentos";
		lancamento.icone = R.drawable.catalogo_estrela;
		// Up to 16 active (Status 1) launch products, newest Timezone first. The pager shows four
		// per page, so 16 gives at most four pages.
		lancamento.lista = new Select()
							    .from(DataProduto.class)
							    .where("Lancamento = ?", true)
							    .and("Status = ?", 1)
							    .orderBy ("Timezone DESC")
							    .limit(16)
							    .execute();
		
		// The SQL fragment that CatalogoAdapter puts into the filter as FILTRO_TIPO when "see all"
		// is tapped for this section.
		lancamento.sql = "Lancamento = 1";
		lancamento.tituloFiltro = "FILTRAR LANÇAMENTOS";

		
		mais.titulo = "Mais vendidos";
		mais.icone = R.drawable.trofeu;
		mais.lista = new Select()
						    .from(DataProduto.class)
						    .where("MaisVendido = ?", true)
						    .and("Status = ?", 1)
						    .limit(16)
						    .orderBy ("Timezone DESC")
						    .execute();
		mais.sql = " Produto.MaisVendido = 1";
		mais.tituloFiltro = "FILTRAR MAIS VENDIDOS";
		
		destaque.titulo = "Destaques";
		destaque.icone = R.drawable.catalogo_logo;
		destaque.lista = new Select()
							    .from(DataProduto.class)
							    .where("Destaque = ?", true)
							    .and("Status = ?", 1)
							    .limit(16)
							    .orderBy ("Timezone DESC")
							    .execute();
		
		destaque.sql = " Produto.Destaque = 1" ;
		destaque.tituloFiltro = "FILTRAR DESTAQUES";
		
		
		
		promocoes.titulo = "Promoções";
		promocoes.icone = R.drawable.promo_novo;
		promocoes.lista = new Select()
		    .from(DataProduto.class)
		    .where("Promocao = ?", true)
		    .and("Status = ?", 1)
		    .limit(16)
		    .orderBy ("Timezone DESC")
		    .execute();
		
		promocoes.sql =  " Produto.Promocao = 1" ;
		promocoes.tituloFiltro = "FILTRAR PROMOÇÕES";
	
		

		linha.titulo = "LINHAS VELARE";
		linha.icone = R.drawable.catalogo_logo;
		// isLinha puts the adapter row and the pager pages into line mode: the "see all" button is
		// hidden, the background is white, and taps filter by line name.
		linha.isLinha = true;
		
		// Joins products to their lines and groups by line name, giving one row per line. This
		// query has no Status filter and no limit, so this section's pager can run past four
		// pages.
		final String query = "SELECT * FROM Produto JOIN ProdutoLinha ON Produto.Codigo = ProdutoLinha.Codigo GROUP BY ProdutoLinha.NomeBR ORDER BY Produto.Timezone DESC";
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(query, null);
        List<DataProduto> dados = SQLiteUtils.processCursor(DataProduto.class, cursor);
        // The cursor is closed once processCursor has mapped its rows to DataProduto.
        cursor.close();
		// This local dados shadows the field; this.dados below is the section list.
		linha.lista = dados;
		linha.sql = "";
		linha.tituloFiltro = "FILTRAR LINHAS VELARE";
		
		
		// Empty sections are skipped so no row shows a pager with zero pages. The adds run in this
		// order, which becomes the screen order: launches, best sellers, promotions, highlights,
		// lines.
		if (lancamento.lista.size() > 0)
			this.dados.add(lancamento);
		if (mais.lista.size() > 0)
			this.dados.add(mais);
		if (promocoes.lista.size() > 0)
			this.dados.add(promocoes);
		if (destaque.lista.size() > 0)
			this.dados.add(destaque);
		if (linha.lista.size() > 0)
			this.dados.add(linha);
		
		aq = new AQuery (rootView);
		// this.dados must be filled before this line, because the adapter is built over that list.
		adp = new CatalogoAdapter (getActivity(), 0, this.dados);
		aq.id(R.id.list).adapter ( adp );
		topo = new Topo (aq);
		eventClick();
	}
	
	private void eventClick () {
		aq.id(R.id.topoClickDireita).clicked( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the content of R.id.containerCatalogo with a new search fragment.
				Main.INSTANCE.nav.change(NavegationFragmentsList.TAG_CATALOGO_PESQUISA, new CatalogoPesquisa (), getFragmentManager(), R.id.containerCatalogo);
			}
		});
		
		aq.id(R.id.topoClickEsquerda).clicked( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Main.INSTANCE.openMenu();
			}
		});
	}
	
	
}
