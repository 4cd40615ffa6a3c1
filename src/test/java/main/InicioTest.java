/*
 * Runs Inicio in three network states: online on an empty database, offline after one full sync,
 * and offline with nothing stored. It checks the rows the sync writes, the error report that
 * reaches ServidorLocal, which fragment Main shows, and which activity or dialog follows the
 * start.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.racco.catalogo.R;

import model.DataLocal;
import model.DataProduto;
import utils.NavegationFragmentsList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import servidor.ServidorLocal;

/**
 * The start syncs the catalogue and opens Main; offline it opens on stored data or says
 * that there is none.
 */
public class InicioTest extends AppTeste {

	private void semRede() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the connectivity check is made to see no connection. It
		// stays that way for the rest of the test.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void sincronizaEAbreOCatalogo() {
		abrirApp();
		// P13 has no Linha: it is left out and reported
		assertEquals(12, new Select().from(DataProduto.class).count());
		// The report arrives from a background thread, so the message list is polled rather than
		// read at once.
		esperar(() -> !ServidorLocal.mensagens().isEmpty());
		// Only the prefix is checked, because the rest of the message carries the time of the
		// report.
		assertTrue(ServidorLocal.mensagens().get(0).startsWith("Erro ao carregar produtos.json ("));
		assertEquals(8, new Select().from(DataLocal.class).count());
		// A missing catalogue fragment would throw here rather than fail the assertion.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(NavegationFragmentsList.TAG_CATALOGO).isVisible());
		ListView secoes = (ListView) NavegationFragmentsList.catalogo.rootView.findViewById(R.id.list);
		assertEquals(5, secoes.getAdapter().getCount());
	}

	@Test
	public void semRedeAbreOsDadosGuardados() {
		// A full online start runs first, so the database holds the catalogue before the network
		// is taken away.
		abrirApp();
		semRede();
		Robolectric.buildActivity(Inicio.class).setup();
		Intent proxima = esperarActivity();
		assertEquals(Main.class.getName(), proxima.getComponent().getClassName());
	}

	@Test
	public void semRedeENadaGuardadoAvisa() {
		semRede();
		Robolectric.buildActivity(Inicio.class).setup();
		// No activity starts, so this test waits through all 600 rounds of esperarActivity before
		// the dialog is checked.
		assertNull(esperarActivity());
		AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(aviso);
		TextView mensagem = (TextView) aviso.findViewById(android.R.id.message);
		assertTrue(mensagem.getText().toString().startsWith("Sem conexão"));
	}
}
