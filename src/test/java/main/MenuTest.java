/*
 * Drives Main's bottom bar and its Back handling after a full start. tela clicks one tab button
 * and then checks four things: exactly that tab's fragment is visible, the three icons show the
 * expected drawables, the drawer lock mode is right, and the clicked button is no longer
 * clickable. Each test chains such steps, so every check depends on the state the previous step
 * left. One test walks opened screens back to the exit dialog. Another recreates Main part way
 * through.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.racco.catalogo.R;

import utils.NavegationFragmentsList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bottom bar, its icons and the drawer lock; Back through the history to the exit dialog. */
public class MenuTest extends AppTeste {

	/**
	 * bc is the button to click and tag the fragment expected to be visible. i1 to i3 are the
	 * drawables expected on icons i1, i2 and i3, and trava is the expected DrawerLayout lock mode.
	 */
	private void tela(int bc, String tag, int i1, int i2, int i3, int trava) {
		ver(bc).performClick();
		rodar(100);
		// Each of the three tags must be visible exactly when it equals tag. A tag with no
		// fragment yet counts as not visible, and the tag itself is the failure message.
		for (String t : new String[] { NavegationFragmentsList.TAG_CATALOGO, NavegationFragmentsList.TAG_FAVORITOS,
				NavegationFragmentsList.TAG_LOCALIZACAO })
			assertEquals(t, t.equals(tag), main.getSupportFragmentManager().findFragmentByTag(t) != null
					&& main.getSupportFragmentManager().findFragmentByTag(t).isVisible());
		icones(i1, i2, i3);
		assertEquals(trava, trava());
		assertFalse(ver(bc).isClickable());
	}

	private void icones(int... ids) {
		int[] is = { R.id.i1, R.id.i2, R.id.i3 };
		for (int i = 0; i < 3; i++)
			assertEquals(ids[i], shadowOf(((ImageView) ver(is[i])).getDrawable()).getCreatedFromResId());
	}

	private void voltar() {
		main.onBackPressed();
		// 300 ms lets the fragment transactions that Back starts finish.
		rodar(300);
	}

	/** The app, past the first launch's permission request. */
	private void abrir() {
		abrirApp();
		// Intents started during the launch are then cleared, so later getNextStartedActivity
		// calls see only the ones the test causes.
		rodar(200);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private int trava() {
		// The lock mode of the drawer whose view is R.id.menu.
		return main.mDrawerLayout.getDrawerLockMode(ver(R.id.menu));
	}

	@Test
	public void abasTrocamTelaIconesETrava() {
		abrir();
		// The app starts on the catalogue with the home icon selected.
		icones(R.drawable.menu_home_select, R.drawable.menu_favorito, R.drawable.menu_localizacao);
		tela(R.id.bc2, NavegationFragmentsList.TAG_FAVORITOS, R.drawable.menu_home, R.drawable.menu_favorito_select,
				R.drawable.menu_localizacao, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		tela(R.id.bc3, NavegationFragmentsList.TAG_LOCALIZACAO, R.drawable.menu_home, R.drawable.menu_favorito,
				R.drawable.menu_localizacao_select, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// After moving on to location, the favourites button is clickable again, so only the
		// active tab's button is disabled.
		assertTrue(ver(R.id.bc2).isClickable());
		tela(R.id.bc1, NavegationFragmentsList.TAG_CATALOGO, R.drawable.menu_home_select, R.drawable.menu_favorito,
				R.drawable.menu_localizacao, DrawerLayout.LOCK_MODE_UNLOCKED);
		// the site button: the web page, or a toast offline
		ver(R.id.bc5).performClick();
		// Online, the site button starts an ACTION_VIEW intent for the site's address.
		Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://catalogo.example/Site/Mania", site.getDataString());
		// Takes the network away. The same click must now only show a toast and start nothing.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ver(R.id.bc5).performClick();
		assertEquals("Sem conexão", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void voltarPercorreOHistoricoESai() {
		abrir();
		main.nav.removeItemBack();
		AdapterView<?> secoes = (AdapterView<?>) NavegationFragmentsList.catalogo.rootView.findViewById(R.id.list);
		// The first section row is built through the adapter and its verTodos is clicked. This
		// opens that section's full list in containerCatalogo.
		secoes.getAdapter().getView(0, null, secoes).findViewById(R.id.verTodos).performClick();
		rodar(100);
		View lista = main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogo).getView();
		// a search opened from the list and closed by its header's back leaves no step behind
		lista.findViewById(R.id.topoClickDireita).performClick();
		rodar(500);
		// The search opens in containerCatalogoLISTAAA, and the left control of its header closes
		// it.
		main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogoLISTAAA).getView()
				.findViewById(R.id.topoClickEsquerda).performClick();
		rodar(300);
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogoLISTAAA));
		// a product of the list, closed by Back: the list again, where the drawer can be swiped
		AdapterView<?> grade = (AdapterView<?>) lista.findViewById(R.id.list_catalogo_lista);
		// The grid is polled for up to 100 rounds of 100 ms until it is shown.
		for (int i = 0; i < 100 && grade.getVisibility() != View.VISIBLE; i++) rodar(100);
		// Clicking the first item's click view opens that product in containerCatalogoLISTAAA.
		grade.getAdapter().getView(0, null, grade).findViewById(R.id.click).performClick();
		rodar(300);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogoLISTAAA) != null);
		// One Back closes only the product, and the drawer is unlocked again on the list.
		voltar();
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogoLISTAAA));
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, trava());
		// Catalogue, then favourites, then location: the history now holds steps to walk back
		// through.
		ver(R.id.bc2).performClick();
		rodar(100);
		ver(R.id.bc3).performClick();
		rodar(100);
		// Back from location returns to favourites, with its icon selected and the drawer locked
		// closed.
		voltar();
		assertTrue(NavegationFragmentsList.favoritos.isVisible());
		icones(R.drawable.menu_home, R.drawable.menu_favorito_select, R.drawable.menu_localizacao);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, trava());
		// The next Back returns to the catalogue, which still shows the list in containerCatalogo.
		voltar();
		assertTrue(NavegationFragmentsList.catalogo.isVisible());
		icones(R.drawable.menu_home_select, R.drawable.menu_favorito, R.drawable.menu_localizacao);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogo) != null);
		// This Back closes the list itself and leaves the sections.
		voltar();
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogo));
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, trava());
		// the history is over: the exit dialog; NÃO stays, SIM sends the app home
		voltar();
		AlertDialog sair = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Gostaria de sair do aplicativo?", ((TextView) sair.findViewById(android.R.id.message)).getText().toString());
		sair.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		rodar(100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// With the history still empty, Back shows the exit dialog again.
		voltar();
		sair = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("SIM", sair.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		sair.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rodar(100);
		// SIM starts the home screen intent: ACTION_MAIN with CATEGORY_HOME.
		Intent casa = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, casa.getAction());
		assertTrue(casa.hasCategory(Intent.CATEGORY_HOME));
	}

	/** Recreated (a rotation, a restore): laid out again on the catalogue, and Back still works. */
	@Test
	public void recriadaVoltaAoCatalogo() {
		abrir();
		ver(R.id.bc2).performClick();
		rodar(100);
		// recreate destroys the activity and builds a new one through the same controller, so main
		// must be fetched again.
		controle.recreate();
		main = controle.get();
		rodar(300);
		// The favourites tab chosen before the recreation is not kept. The catalogue shows, with
		// the home icon selected.
		assertTrue(NavegationFragmentsList.catalogo.isVisible());
		icones(R.drawable.menu_home_select, R.drawable.menu_favorito, R.drawable.menu_localizacao);
		tela(R.id.bc2, NavegationFragmentsList.TAG_FAVORITOS, R.drawable.menu_home, R.drawable.menu_favorito_select,
				R.drawable.menu_localizacao, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// After the recreation, Back still returns to the catalogue.
		voltar();
		assertTrue(NavegationFragmentsList.catalogo.isVisible());
	}
}
