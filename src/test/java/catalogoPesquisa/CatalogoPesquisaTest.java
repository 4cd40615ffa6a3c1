/*
 * Robolectric tests of CatalogoPesquisa, which the home header's right button opens in
 * containerCatalogo. The first test checks that the drawer is locked while the search is open,
 * that typed text filters active products by name or description, and that the clear button
 * restores the full list. It also checks that a result opens the detail in the search's own
 * container and that backing out of both unlocks the drawer. The second test closes the screen
 * before its load ends.
 */
package catalogoPesquisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.racco.catalogo.R;

import catalogoInterna.CatalogoInterna;
import main.AppTeste;
import utils.NavegationFragmentsList;

import org.junit.Test;

/** The catalogue search from the home header. */
public class CatalogoPesquisaTest extends AppTeste {

	@Test
	public void pesquisaPorNomeEDescricaoEAbreODetalhe() {
		abrirApp();
		NavegationFragmentsList.catalogo.rootView.findViewById(R.id.topoClickDireita).performClick();
		rodar(500);
		CatalogoPesquisa pesquisa = (CatalogoPesquisa) main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogo);
		View tela = pesquisa.rootView;
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.mDrawerLayout.getDrawerLockMode(ver(R.id.menu)));
		ListView lista = (ListView) tela.findViewById(R.id.list);
		EditText campo = (EditText) tela.findViewById(R.id.topoPesquisaEdit);
		// The count of all active products, kept to check that clearing restores the same number.
		int todos = lista.getAdapter().getCount();
		assertFalse(codigos(lista).contains("P12")); // inactive
		assertEquals(View.VISIBLE, tela.findViewById(R.id.topoContainerPesquisar).getVisibility());
		// by name, sorted; by description ("argan" is in P04's); the inactive P12 stays out
		campo.setText("colônia");
		assertEquals("P03,P01,P02", codigos(lista));
		campo.setText("argan");
		assertEquals("P04", codigos(lista));
		campo.setText("lavanda");
		assertEquals("", codigos(lista));
		assertEquals(View.VISIBLE, tela.findViewById(R.id.sem).getVisibility());
		// the clear button
		tela.findViewById(R.id.topoClickDireita).performClick();
		assertEquals("", campo.getText().toString());
		assertEquals(todos, lista.getAdapter().getCount());
		assertFalse(codigos(lista).contains("P12"));
		assertEquals(View.GONE, tela.findViewById(R.id.sem).getVisibility());
		campo.setText("jasmim");
		// The row is built straight from the adapter, and its click area opens the detail.
		lista.getAdapter().getView(0, null, lista).findViewById(R.id.pesquisaClick).performClick();
		rodar(300);
		CatalogoInterna detalhe = (CatalogoInterna) main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogoPesquisa);
		assertEquals("Colônia Jasmim Noturno (P02)",
				((TextView) detalhe.rootView.findViewById(R.id.interna_titulo)).getText().toString());
		detalhe.rootView.findViewById(R.id.topoClickEsquerda).performClick();
		rodar(300);
		// The detail's own back button removes it and leaves the search in place.
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogoPesquisa));
		// the header's back closes the search, and the drawer can be swiped again
		tela.findViewById(R.id.topoClickEsquerda).performClick();
		rodar(300);
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogo));
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.mDrawerLayout.getDrawerLockMode(ver(R.id.menu)));
	}

	/** Closed before its list loads (300 ms): the load is dropped, the app goes on. */
	@Test
	public void fechadaAntesDeCarregar() {
		abrirApp();
		NavegationFragmentsList.catalogo.rootView.findViewById(R.id.topoClickDireita).performClick();
		rodar(100);
		((CatalogoPesquisa) main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogo)).rootView
				.findViewById(R.id.topoClickEsquerda).performClick();
		// This is long enough for the 300 ms load to have ended if it had not been dropped.
		rodar(500);
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogo));
	}
}
