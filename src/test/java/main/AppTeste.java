/*
 * Every test starts from a freshly reset app. prepararApp starts ServidorLocal, clears its
 * recorded messages and replaces the statics in NavegationFragmentsList, CatalogoLista and Main,
 * so nothing from an earlier test carries over. abrirApp runs Inicio, waits for the activity it
 * starts and builds Main from that same intent. rodar, esperar and esperarActivity advance the
 * main looper in 50 ms steps with short real sleeps, so replies from background threads get posted
 * and handled.
 */
package main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import catalogo.Catalogo;
import favoritos.Favoritos;
import localizacao.Localizacao;
import model.DataProduto;
import catalogoLista.CatalogoLista;
import utils.NavegationFragmentsList;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import servidor.ServidorLocal;

/**
 * Base of the tests: the stand-in server, the app's statics reset, and the app started as the
 * launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTeste {

	/**
	 * Set by abrirApp and null until then, so ver and rodarDesenhando need abrirApp, or an
	 * explicit assignment, first.
	 */
	protected Main main;
	/**
	 * Kept so that a test can recreate the same Main, as MenuTest does.
	 */
	protected ActivityController<Main> controle;

	@Before
	public void prepararApp() throws Exception {
		ServidorLocal.iniciar();
		ServidorLocal.limparMensagens();
		// the app's statics outlive an activity, and Robolectric keeps them between tests
		NavegationFragmentsList.catalogo = new Catalogo();
		NavegationFragmentsList.favoritos = new Favoritos();
		NavegationFragmentsList.localicacao = new Localizacao();
		NavegationFragmentsList.TAG_CURRENT = NavegationFragmentsList.TAG_CATALOGO;
		NavegationFragmentsList.TAG_CURRENT_THIS = NavegationFragmentsList.TAG_CATALOGO;
		CatalogoLista.INSTANCE = null;
		Main.INSTANCE = null;
	}

	/**
	 * Launches Inicio, lets the sync end and opens the Main it starts.
	 */
	protected Main abrirApp() {
		// setup runs create, start and resume. Inicio must start Main itself once its sync ends.
		Robolectric.buildActivity(Inicio.class).setup();
		Intent proxima = esperarActivity();
		// Main gets the intent Inicio sent, with its extras. If esperarActivity ran out of time,
		// proxima is null here.
		controle = Robolectric.buildActivity(Main.class, proxima).setup();
		main = controle.get();
		// One more second lets Main's delayed work and replies settle before any assertion.
		rodar(1000);
		return main;
	}

	/**
	 * The next activity started, waiting up to 30 s for it; null when none starts.
	 */
	protected Intent esperarActivity() {
		Intent proxima = null;
		// 600 rounds of 50 ms of looper time make the 30 s. The loop stops at the first intent
		// found.
		for (int i = 0; i < 600 && proxima == null; i++) {
			rodar(50);
			// getNextStartedActivity removes the intent it returns, so a later call sees only
			// starts that came after it.
			proxima = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return proxima;
	}

	/**
	 * Runs the main looper over ms of clock time, giving background threads time to answer.
	 */
	protected void rodar(long ms) {
		for (long t = 0; t < ms; t += 50) {
			// idleFor moves the paused looper's clock on and runs whatever falls due, and the real
			// sleep lets background threads run in between. Example: rodar(200) takes 4 steps,
			// giving 200 ms of looper time and about 20 ms of wall time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
		// Runs tasks posted during the last sleep without moving the clock further.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Like rodar, drawing the window every 16 ms so that the drawer's slide advances.
	 */
	protected void rodarDesenhando(long ms) {
		View tela = main.getWindow().getDecorView();
		// The bitmap only gives draw a target. The draw calls are what move the drawer's animation
		// on.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Each 16 ms step is about one frame, so rodarDesenhando(160) draws 10 times. There is no
		// real sleep here.
		for (long t = 0; t < ms; t += 16) {
			tela.draw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/**
	 * Runs the looper until pronto holds (answers take real time), at most 30 s.
	 */
	protected void esperar(BooleanSupplier pronto) {
		// pronto is checked before each round, so a condition that already holds costs no time.
		for (int i = 0; i < 600 && !pronto.getAsBoolean(); i++) {
			rodar(50);
		}
		// Fails the test when all 600 rounds pass without pronto holding.
		assertTrue(pronto.getAsBoolean());
	}

	protected static String texto(View raiz, int id) {
		// The view must be a TextView. Any other view throws ClassCastException, and an id that is
		// not found throws NullPointerException.
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	/**
	 * The codes of the products a list shows, in order, joined by commas.
	 */
	protected static String codigos(AdapterView<?> lista) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// Every item must be a DataProduto. Codes P1 and P2 give "P1,P2", and an empty adapter
			// gives an empty string.
			s.append(i > 0 ? "," : "").append(((DataProduto) lista.getAdapter().getItem(i)).Codigo);
		}
		return s.toString();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T ver(int id) {
		// Unchecked cast: the caller's target type decides it, so a wrong type fails only where
		// the result is used.
		return (T) main.findViewById(id);
	}
}
