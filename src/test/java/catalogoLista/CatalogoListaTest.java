package catalogoLista;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.racco.catalogo.R;

import main.AppTeste;
import model.DataProduto;
import utils.NavegationFragmentsList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The product list from a section's "Ver todos" and from a line; sharing from its rows. */
public class CatalogoListaTest extends AppTeste {

	private ListView secoes() {
		return (ListView) NavegationFragmentsList.catalogo.rootView.findViewById(R.id.list);
	}

	private View lista(int id) {
		return CatalogoLista.INSTANCE.rootView.findViewById(id);
	}

	private void abrirLancamentos() {
		secoes().getChildAt(0).findViewById(R.id.verTodos).performClick();
		esperarLista();
	}

	/** The query sleeps 400 ms on its thread: wait until the loader is gone. */
	private void esperarLista() {
		rodar(50);
		// Polls at most 401 times and returns as soon as the loader is hidden; it never fails on
		// its own.
		for (int i = 0; i < 400 && lista(R.id.load_catalogo_lista).getVisibility() == View.VISIBLE; i++)
			rodar(50);
	}

	/** Opens a panel of the bar (it must stay open), taps one of its buttons (it closes). */
	private void escolher(int abre, int painel, int botao) {
		lista(abre).performClick();
		rodar(50);
		assertEquals(View.VISIBLE, lista(painel).getVisibility());
		lista(botao).performClick();
		// The panel must close as soon as a button is tapped, before the reload is awaited.
		assertEquals(View.GONE, lista(painel).getVisibility());
		esperarLista();
	}

	private String ordenar(int botao) {
		escolher(R.id.clickOrdenar, R.id.containerGridListCatalogoFiltroOrdenar, botao);
		return codigos();
	}

	/** Codes shown in the list, in order. */
	private String codigos() {
		GridView g = (GridView) lista(R.id.list_catalogo_lista);
		// The grid stays visible even when it is empty, so "" means no rows rather than a hidden
		// list.
		assertEquals(View.VISIBLE, g.getVisibility());
		String s = "";
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			s += ((DataProduto) g.getAdapter().getItem(i)).Codigo;
		return s;
	}

	@Test
	public void verTodosOrdenaEMudaVisualizacao() {
		abrirApp();
		abrirLancamentos();
		assertEquals("LANÇAMENTOS", texto(CatalogoLista.INSTANCE.rootView, R.id.topoTitulo));
		assertEquals("FILTRAR LANÇAMENTOS", texto(ver(R.id.menu), R.id.filtro_titulo_filtro));
		assertEquals("P01P02P04P07P10", codigos());
		GridView g = (GridView) lista(R.id.list_catalogo_lista);
		// Grid mode has two columns, and the list mode changes both the column count and the
		// adapter.
		assertEquals(2, g.getNumColumns());
		escolher(R.id.clickVisualizacao, R.id.containerGridListCatalogoFiltroVisulizar, R.id.catalago_lista_btn_lista);
		assertEquals(1, g.getNumColumns());
		assertTrue(g.getAdapter() instanceof CatalogoListaAdapterLista);

		assertEquals("P10P01P02P07P04", ordenar(R.id.catalago_lista_filtro_btn_a_z));
		assertEquals("P02P01P07P04P10", ordenar(R.id.catalago_lista_filtro_btn_maior));
		// menor's order is the exact reverse of maior's.
		assertEquals("P10P04P07P01P02", ordenar(R.id.catalago_lista_filtro_btn_menor));
		assertEquals("P01P02P04P07P10", ordenar(R.id.catalago_lista_filtro_btn_recentes));
		assertEquals(1, g.getNumColumns()); // the mode is kept across reloads
		escolher(R.id.clickVisualizacao, R.id.containerGridListCatalogoFiltroVisulizar, R.id.catalago_lista_filtos_btn_grid);
		assertEquals(2, g.getNumColumns());

		// a name typed in the filter drawer that matches nothing: the empty message
		((EditText) ver(R.id.filtro_pesquisa_edit)).setText("zzz");
		assertEquals("", ordenar(R.id.catalago_lista_filtro_btn_a_z));
		assertEquals(View.VISIBLE, lista(R.id.semCat).getVisibility());
		assertTrue(texto(CatalogoLista.INSTANCE.rootView, R.id.semCat).contains("produtos em sua pesquisa"));
	}

	@Test
	public void linhaAbreSeusProdutos() {
		abrirApp();
		// Scrolls the LINHAS row into view, after which it is the last child of the list.
		secoes().setSelection(4);
		rodar(300);
		ViewGroup linhas = (ViewGroup) secoes().getChildAt(secoes().getChildCount() - 1);
		assertEquals("LINHAS VELARE", texto(linhas, R.id.titulo_pager));
		ViewGroup pagina = (ViewGroup) ((ViewGroup) linhas.findViewById(R.id.pager)).getChildAt(0);
		int[][] slots = { { R.id.t1, R.id.b1, R.id.catalogo_home_i1 }, { R.id.t2, R.id.b2, R.id.catalogo_home_i2 },
				{ R.id.t3, R.id.b3, R.id.catalogo_home_i3 }, { R.id.t4, R.id.b4, R.id.catalogo_home_i4 } };
		// Each case is a line's name and the codes its list must show.
		String[][] casos = { { "D'Ouro", "P04P05P06" }, { "Pele Nova", "P10P11" } };
		// The first case taps the slot's button and the second taps its image, so both entry
		// points are checked, and the header keeps the section title.
		for (int c = 0; c < casos.length; c++) {
			for (int[] s : slots)
				if (texto(pagina, s[0]).equals(casos[c][0]))
					pagina.findViewById(s[1 + c]).performClick(); // the button, then the image
			esperarLista();
			assertEquals("LINHAS VELARE", texto(CatalogoLista.INSTANCE.rootView, R.id.topoTitulo));
			assertEquals(casos[c][1], codigos());
			// Goes back to the home so the next case can find the LINHAS page again.
			lista(R.id.topoClickEsquerda).performClick();
			rodar(300);
		}
	}

	private Intent compartilhar(View botao, int opcao) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		botao.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(opcao);
		// Returns null when the chosen option starts no activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Sharing's fallbacks, from a list row and from the detail it opens: apps missing, offline. */
	@Test
	public void compartilhaDaLinhaSemOsApps() {
		abrirApp();
		abrirLancamentos();
		escolher(R.id.clickVisualizacao, R.id.containerGridListCatalogoFiltroVisulizar, R.id.catalago_lista_btn_lista);
		View linha = ((GridView) lista(R.id.list_catalogo_lista)).getChildAt(0);
		// only a browser is installed: starting an app that is missing fails
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName navegador = new ComponentName("nav.web", "nav.web.Web");
		pm.addActivityIfNotPresent(navegador);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		pm.addIntentFilterForActivity(navegador, web);

		// The detail's button is looked up only in the second round, after the row has opened the
		// detail.
		View[] botoes = { linha.findViewById(R.id.compartilhe), null };
		for (int b = 0; b < 2; b++) {
			if (b == 1) { // the row opens the detail
				linha.findViewById(R.id.click).performClick();
				rodar(300);
				botoes[1] = CatalogoLista.INSTANCE.getFragmentManager().findFragmentById(R.id.containerCatalogoLISTAAA).getView()
						.findViewById(R.id.interna_compartilhar);
			}
			// Instagram needs its app, so nothing starts and a toast asks to install it.
			assertNull(compartilhar(botoes[b], 1));
			assertEquals("Instale o Instagram", ShadowToast.getTextOfLatestToast());
			// Twitter and Facebook fall back to web links that the browser handles, and the name
			// is URL-encoded in the tweet text.
			assertEquals("https://twitter.com/intent/tweet?text=Col%C3%B4nia+Flor+de+Laranjeira", compartilhar(botoes[b], 2).getDataString());
			assertTrue(compartilhar(botoes[b], 0).getDataString().startsWith("https://www.facebook.com/dialog/feed?"));
		}
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(compartilhar(botoes[0], 3)); // the row asks first, then says it is offline
		assertEquals("Sem conexão com a internet!", ShadowToast.getTextOfLatestToast());
	}
}
