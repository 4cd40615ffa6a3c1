/*
 * Exercises the favourites tab end to end through the shared AppTeste harness. Products are marked
 * favourite straight in the ActiveAndroid table, the tab is opened with bc2, and the grid's codes
 * are read once its background query has settled. Each test follows the same order: open the app,
 * set favourites, click, then wait and read through codigos. The tests cover the three sort
 * orders, the switch between grid and list, the search fragment and its detail, the heart on a
 * grid row, and closing the search before it loads.
 */
package favoritos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.racco.catalogo.R;

import favoritosPesquisa.FavoritosPesquisa;
import catalogoInterna.CatalogoInterna;
import main.AppTeste;
import model.DataProduto;
import utils.NavegationFragmentsList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The favourites screen and its search; the heart on its grid. */
public class FavoritosTest extends AppTeste {

	/**
	 * Looks a product up by its Codigo column and returns a single row, so favoritar expects every
	 * code it is given to exist.
	 */
	private static DataProduto produto(String codigo) {
		return new Select().from(DataProduto.class).where("Codigo = ?", codigo).executeSingle();
	}

	/** Favourites as the detail's heart stores them. */
	private static void favoritar(String... codigos) {
		for (String c : codigos) {
			DataProduto p = produto(c);
			// Each row is flagged and saved on its own. The screen sees the change only on its
			// next query, so a click or a new opening of the tab must follow before codigos reads
			// anything.
			p.Favorito = true;
			p.save();
		}
	}

	/**
	 * The fragment is reached through the static NavegationFragmentsList, so this only works once
	 * the favourites tab has been opened.
	 */
	private View tela() {
		return NavegationFragmentsList.favoritos.rootView;
	}

	private void clicar(int id) {
		tela().findViewById(id).performClick();
	}

	/** Lets the favourites query (a background task) end and gives the codes shown. */
	private String codigos() {
		// Runs one fixed step of 100, then polls up to 100 more steps (about 10 s) until the grid
		// becomes VISIBLE. If it never does, the codes are read anyway and the assertion that
		// follows fails on them.
		rodar(100);
		GridView grade = (GridView) tela().findViewById(R.id.list_catalogo_lista);
		for (int i = 0; i < 100 && grade.getVisibility() != View.VISIBLE; i++) rodar(100);
		return codigos(grade);
	}

	@Test
	public void listaOrdenaEPesquisaOsFavoritos() {
		abrirApp();
		ver(R.id.bc2).performClick();
		// With no favourites the grid is empty, the semFav view shows, and the top-right search
		// entry stays hidden.
		assertEquals("", codigos());
		assertEquals(View.VISIBLE, tela().findViewById(R.id.semFav).getVisibility());
		assertEquals(View.GONE, tela().findViewById(R.id.topoClickDireita).getVisibility());
		// The favourites are saved while the tab is already open, so they are not shown yet. The
		// A–Z click below is what reloads the list, which is why the three rows first appear at
		// the next check.
		favoritar("P05", "P09", "P01");
		clicar(R.id.clickOrdenar);
		assertEquals(View.VISIBLE, tela().findViewById(R.id.containerGridListCatalogoFiltroOrdenar).getVisibility());
		clicar(R.id.catalago_lista_filtro_btn_a_z);
		assertEquals("P01,P05,P09", codigos());
		assertEquals(View.GONE, tela().findViewById(R.id.semFav).getVisibility());
		GridView grade = (GridView) tela().findViewById(R.id.list_catalogo_lista);
		assertEquals(2, grade.getNumColumns());
		assertTrue(grade.getAdapter() instanceof FavoritosListaAdapterGrid);
		clicar(R.id.catalago_lista_filtro_btn_maior);
		assertEquals("P01,P09,P05", codigos());
		// The maior and menor orders give exactly reversed sequences, so both sort on the same
		// column in opposite directions.
		clicar(R.id.catalago_lista_filtro_btn_menor);
		assertEquals("P05,P09,P01", codigos());
		clicar(R.id.clickVisualizacao);
		clicar(R.id.catalago_lista_btn_lista);
		// Switching to list keeps the same GridView and only changes it to one column with the
		// list adapter, so the reference taken earlier stays valid.
		rodar(100);
		assertEquals(1, grade.getNumColumns());
		assertTrue(grade.getAdapter() instanceof FavoritosListaAdapterLista);
		// the search of the favourites, by name or description
		clicar(R.id.topoClickDireita);
		// Opens the search fragment in containerFavorito. The 500 ms run covers its 300 ms load
		// delay before its list is read.
		rodar(500);
		FavoritosPesquisa pesquisa = (FavoritosPesquisa) main.getSupportFragmentManager().findFragmentById(R.id.containerFavorito);
		ListView lista = (ListView) pesquisa.rootView.findViewById(R.id.list);
		assertEquals(3, lista.getAdapter().getCount());
		EditText campo = (EditText) pesquisa.rootView.findViewById(R.id.topoPesquisaEdit);
		// Setting the text filters the adapter at once, so counts are checked right away with no
		// wait. A search with no match shows the sem view.
		campo.setText("jasmim");
		assertEquals(0, lista.getAdapter().getCount());
		assertEquals(View.VISIBLE, pesquisa.rootView.findViewById(R.id.sem).getVisibility());
		campo.setText("pontas");
		assertEquals(1, lista.getAdapter().getCount());
		// getView builds a fresh row for position 0, bound to the only match, P05. Clicking its
		// pesquisaClick opens the detail in containerFavoritosPesquisa under the FAVORITOS title.
		lista.getAdapter().getView(0, null, lista).findViewById(R.id.pesquisaClick).performClick();
		rodar(300);
		CatalogoInterna detalhe = (CatalogoInterna) main.getSupportFragmentManager().findFragmentById(R.id.containerFavoritosPesquisa);
		assertEquals("Condicionador Reparador D'Ouro (P05)",
				((TextView) detalhe.rootView.findViewById(R.id.interna_titulo)).getText().toString());
		assertEquals("FAVORITOS", ((TextView) detalhe.rootView.findViewById(R.id.topoTitulo)).getText().toString());
	}

	@Test
	public void coracaoDaGradeTiraEPoe() {
		abrirApp();
		favoritar("P01", "P05");
		ver(R.id.bc2).performClick();
		assertEquals("P01,P05", codigos());
		GridView grade = (GridView) tela().findViewById(R.id.list_catalogo_lista);
		// getView(0, null, …) inflates a new row bound to P01 rather than the child already on
		// screen. Its heart still acts on P01's row in the table.
		View coracao = grade.getAdapter().getView(0, null, grade).findViewById(R.id.coracao);
		assertEquals(View.VISIBLE, coracao.getVisibility());
		coracao.performClick();
		// The first tap removes the favourite: a toast appears, the stored flag turns false, the
		// drawable becomes the white heart, and the reloaded grid keeps only P05.
		assertEquals("Removido ❤", ShadowToast.getTextOfLatestToast());
		assertFalse(produto("P01").Favorito);
		assertEquals(R.drawable.catalogo_coracao_branco,
				shadowOf(((android.widget.ImageButton) coracao).getDrawable()).getCreatedFromResId());
		assertEquals("P05", codigos());
		// a second tap on the same heart puts it back
		coracao.performClick();
		// The detached row keeps its binding after the grid reloads, so the second tap re-adds P01
		// and the grid goes back to both codes.
		assertEquals("Adicionado ❤", ShadowToast.getTextOfLatestToast());
		assertEquals("P01,P05", codigos());
	}

	/** The favourites' search lists active products only; closed before it loads (300 ms), the app goes on. */
	@Test
	public void pesquisaSoDosAtivosEFechadaAntesDeCarregar() {
		abrirApp();
		// P12 is a favourite but inactive. It is listed in the grid at the next check but not in
		// the search list.
		favoritar("P01", "P12");
		ver(R.id.bc2).performClick();
		assertEquals("P01,P12", codigos());
		clicar(R.id.topoClickDireita);
		// Only 100 ms, under the search's 300 ms load, so the back click lands before the list
		// loads. The test then checks that the fragment is removed and that opening the search
		// again still works.
		rodar(100);
		((FavoritosPesquisa) main.getSupportFragmentManager().findFragmentById(R.id.containerFavorito)).rootView
				.findViewById(R.id.topoClickEsquerda).performClick();
		rodar(500);
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.containerFavorito));
		clicar(R.id.topoClickDireita);
		rodar(500);
		View pesquisa = main.getSupportFragmentManager().findFragmentById(R.id.containerFavorito).getView();
		ListView lista = (ListView) pesquisa.findViewById(R.id.list);
		assertEquals("P01", codigos(lista));
		((EditText) pesquisa.findViewById(R.id.topoPesquisaEdit)).setText("fora de linha"); // P12's description
		// The search also matches descriptions, so an empty result for P12's description shows it
		// is left out as inactive, not just unmatched.
		assertEquals("", codigos(lista));
	}
}
