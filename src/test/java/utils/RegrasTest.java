/*
 * Tests the utils classes on their own. EmailReport sends a timed message to ServidorLocal and
 * DateUtils formats the current time. TimeOut schedules callbacks and drops them all on dispose.
 * TabH hosts fragment tabs in a bare FragmentActivity, and ManageJson downloads a file and reads
 * it back offline.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import main.AppTeste;
import servidor.ServidorLocal;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The error report and the date, timer, tab and JSON helpers. */
public class RegrasTest extends AppTeste {

	@Test
	public void relatorioDeErroChegaComAHora() {
		EmailReport.SEND("Erro ao carregar x");
		// Up to 100 rounds of 50 ms of looper time while the report is delivered.
		for (int i = 0; i < 100 && ServidorLocal.mensagens().isEmpty(); i++)
			rodar(50);
		List<String> m = ServidorLocal.mensagens();
		assertEquals(1, m.size());
		// The message must be the text followed by the time in parentheses, as yyyy-MM-dd HH:mm.
		assertTrue(m.get(0), m.get(0).matches("Erro ao carregar x \\(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\)"));
	}

	@Test
	public void datas() {
		assertTrue(DateUtils.getCurrentTimeStamp().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(DateUtils.getCurrentTimeStampUpdates().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(DateUtils.getDataString().matches("\\d\\d/\\d\\d/\\d{4}"));
		assertTrue(DateUtils.getHoraString().matches("\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void timeOutRodaECancelaTodos() {
		final int[] n = new int[2];
		TimeOut t = new TimeOut();
		// Callbacks fall due at 100, 1000 and 1500 ms, so after 200 ms only the first has run.
		t.postDelayed(() -> n[0]++, 100);
		t.postDelayed(() -> n[1]++, 1000);
		t.postDelayed(() -> n[1]++, 1500);
		rodar(200);
		assertEquals(1, n[0]);
		// dispose drops both pending callbacks, so n[1] stays 0 even after 2 s more.
		t.dispose();
		rodar(2000);
		assertEquals(0, n[1]);
		// The same TimeOut still runs callbacks posted after dispose.
		t.postDelayed(() -> n[0]++, 100);
		rodar(200);
		assertEquals(2, n[0]);
	}

	static class Tarefa extends AsyncTask<Boolean, Void, Boolean> {
		/**
		 * volatile because doInBackground writes it on a worker thread while the test thread polls
		 * it.
		 */
		volatile Boolean baixou;

		protected Boolean doInBackground(Boolean... b) {
			// Stores the first argument the task is executed with. Null means no result has come
			// yet.
			return baixou = b[0];
		}
	}

	Boolean baixar(ManageJson json, String caminho, String arquivo) throws Exception {
		Tarefa t = new Tarefa();
		// iniciar() gives the base address that the path is appended to.
		json.ONLINE(ServidorLocal.iniciar() + caminho, arquivo, t);
		for (int i = 0; i < 100 && t.baixou == null; i++)
			rodar(50);
		// Null when no result came within 100 rounds.
		return t.baixou;
	}

	@Test
	public void jsonOnlineEOffline() throws Exception {
		FragmentActivity tela = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// a caller's tabs, made from its context
		TabH abas = new TabH(tela);
		abas.setup(tela, tela.getSupportFragmentManager(), 1);
		abas.addTab(abas.newTabSpec("a").setIndicator("A"), Fragment.class, null);
		abas.addTab(abas.newTabSpec("b").setIndicator("B"), Fragment.class, null);
		tela.setContentView(abas);
		abas.setCurrentTab(1);
		rodar(100);
		// Switching to tab 1 must attach the fragment under tag b.
		assertTrue(tela.getSupportFragmentManager().findFragmentByTag("b").isAdded());

		ManageJson json = new ManageJson(tela);
		// A served path is downloaded and stored, which yields true. The stored copy holds 8
		// stores.
		assertEquals(true, baixar(json, "/catalogo/lojas", "lojas_teste.json"));
		assertEquals(8, new JSONArray(json.OFFLINE("lojas_teste.json")).length());
		// A path with nothing behind it yields false, and nothing is stored under that file name.
		assertEquals(false, baixar(json, "/nada", "nada.json"));
		assertEquals("", json.OFFLINE("nada.json"));
	}
}
