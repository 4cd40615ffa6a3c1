/*
 * Robolectric tests of the home screen's sections, a list of rows that each hold a titled
 * ViewPager of four-slot pages with a circle indicator. titulos and nomes read the rendered rows
 * and slots back as text, so the assertions check what the user sees rather than the data. The
 * second test rewrites the stored products from the stub file and rebuilds Main to check that a
 * section with no products is dropped.
 */
package catalogo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.racco.catalogo.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import main.AppTeste;
import main.Main;
import model.DataProduto;
import utils.NavegationFragmentsList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The catalogue home; a tall screen lays out every section. */
@Config(qualifiers = "h2000dp")
public class CatalogoTest extends AppTeste {

	/**
	 * SLOTS[i] is the container of slot i and TITULOS[i] is its title, so the two arrays must stay
	 * aligned by index.
	 */
	static final int[] SLOTS = { R.id.l1, R.id.l2, R.id.l3, R.id.l4 }, TITULOS = { R.id.t1, R.id.t2, R.id.t3, R.id.t4 };

	ListView secoes() {
		return (ListView) NavegationFragmentsList.catalogo.rootView.findViewById(R.id.list);
	}

	/** The section titles in order (the lines' title cut to LINHAS). */
	List<String> titulos() {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < secoes().getChildCount(); i++)
			t.add(((TextView) secoes().getChildAt(i).findViewById(R.id.titulo_pager)).getText().toString().replaceAll("^LINHAS .*", "LINHAS"));
		return t;
	}

	/** The names in the visible slots of one page. */
	List<String> nomes(View pagina) {
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < 4; i++)
			if (pagina.findViewById(SLOTS[i]).getVisibility() == View.VISIBLE)
				n.add(((TextView) pagina.findViewById(TITULOS[i])).getText().toString());
		return n;
	}

	@Test
	public void secoesEmPaginasDeQuatro() {
		abrirApp();
		assertEquals(asList("Lançamentos", "Mais vendidos", "Promoções", "Destaques", "LINHAS"), titulos());
		// Lançamentos: 5 active products, newest first (P12 is inactive): pages of 4 and 1
		View lanc = secoes().getChildAt(0);
		ViewPager pager = (ViewPager) lanc.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(asList("Colônia Flor de Laranjeira", "Colônia Jasmim Noturno", "Shampoo Brilho D'Ouro",
				"Hidratante Corporal Erva-Doce"), nomes(pager.getChildAt(0)));
		assertEquals(asList("Batom Cremoso Rosa Antigo"), nomes(pager.getChildAt(1)));
		assertEquals(View.VISIBLE, lanc.findViewById(R.id.verTodos).getVisibility());
		// a tap on the right of the circle indicator turns the page
		View indicador = lanc.findViewById(R.id.indicator);
		// The touch point is five pixels in from the right edge at mid-height, and DOWN and UP 50
		// ms apart form a tap.
		float x = indicador.getWidth() - 5, y = indicador.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		indicador.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		indicador.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(1, pager.getCurrentItem());
		// Mais vendidos: one page of 3
		assertEquals(3, nomes(((ViewGroup) secoes().getChildAt(1).findViewById(R.id.pager)).getChildAt(0)).size());
		// LINHAS: one thumbnail per line, no Ver todos
		View linhas = secoes().getChildAt(4);
		ViewPager pl = (ViewPager) linhas.findViewById(R.id.pager);
		assertEquals(1, pl.getAdapter().getCount());
		List<String> nomesLinhas = nomes(pl.getChildAt(0));
		// The names are sorted first because the test does not fix the order of the lines within
		// their page.
		java.util.Collections.sort(nomesLinhas);
		assertEquals(asList("Bella Flor", "D'Ouro", "Essência Verde", "Pele Nova"), nomesLinhas);
		assertEquals(View.GONE, linhas.findViewById(R.id.verTodos).getVisibility());
	}

	@Test
	public void secaoSemProdutosFicaDeFora() throws Exception {
		abrirApp();
		// a later sync brings no product on promotion
		String json = new String(Files.readAllBytes(Paths.get("stubs/dados/produtos.json")), "UTF-8");
		// The replace matches only that exact text, with no spaces around the colon, and the no-op
		// callback leaves any failure to show up in the titles asserted below.
		new DataProduto().onPopule(new JSONArray(json.replace("\"Promocao\":true", "\"Promocao\":false")), new DataProduto.CALL() {
			public void onComplete() {}
			public void erro() {}
		});
		prepararApp();
		// setup takes the new activity through create, start and resume, so the home is rebuilt
		// from the rewritten data.
		main = Robolectric.buildActivity(Main.class).setup().get();
		rodar(500);
		assertEquals(asList("Lançamentos", "Mais vendidos", "Destaques", "LINHAS"), titulos());
	}
}
