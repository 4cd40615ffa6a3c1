/*
 * Drives the side filter through its views and checks both the screen and the SQL that
 * main.filtro.getSQL builds, by running that string on the ActiveAndroid database. Rows of the
 * category tree are found by their title text and clicked through whichever click container the
 * row has. The tests cover expanding and underlining categories, price fields typed as currency,
 * the validation dialogs, the title following the open section, and how FILTRO_TIPO, FILTRO_ORDER,
 * FILTRO_LINHA, the name field, categories and price combine in one query.
 */
package filtro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.SQLiteUtils;
import com.racco.catalogo.R;

import main.AppTeste;
import model.DataProduto;
import catalogoLista.CatalogoLista;
import utils.NavegationFragmentsList;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The filter drawer, and the SQL it builds (run against the stored catalogue). */
public class FiltroTest extends AppTeste {

	/** A row of the category tree, by its name. */
	private View item(String nome) {
		// A linear search over containerItens. A missing name throws an AssertionError carrying
		// that name, so the failure says which row was absent.
		for (int i = 0; i < main.filtro.categoria.containerItens.getChildCount(); i++) {
			View v = main.filtro.categoria.containerItens.getChildAt(i);
			if (((TextView) v.findViewById(R.id.filtros_item_titulo)).getText().toString().equals(nome)) return v;
		}
		throw new AssertionError(nome);
	}

	private void clicar(String nome) {
		View v = item(nome);
		// Parent rows have filtro_click_container_item and leaf rows have
		// filtro_click_container_item_filho. Whichever exists gets clicked, so the same helper
		// expands a parent or checks a leaf.
		View pai = v.findViewById(R.id.filtro_click_container_item);
		(pai != null ? pai : v.findViewById(R.id.filtro_click_container_item_filho)).performClick();
	}

	private String texto(int id) {
		return ((TextView) ver(id)).getText().toString();
	}

	private String consulta() {
		// Runs the filter's SQL raw and maps the rows to DataProduto. The codes are joined with
		// commas in result order, so any ORDER BY shows in the returned string.
		Cursor c = ActiveAndroid.getDatabase().rawQuery(main.filtro.getSQL(), null);
		StringBuilder s = new StringBuilder();
		for (DataProduto p : SQLiteUtils.processCursor(DataProduto.class, c))
			s.append(s.length() > 0 ? "," : "").append(p.Codigo);
		c.close();
		return s.toString();
	}

	private String dialogo() {
		// Reads the message of the latest AlertDialog and dismisses it, so the next check sees a
		// new dialog.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		String m = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
		d.dismiss();
		return m;
	}

	/** Lets the list's query (a background task that sleeps 400 ms) end and shows its codes. */
	private String listaPronta() {
		View grade = lista().rootView.findViewById(R.id.list_catalogo_lista);
		// Polls up to 100 steps of rodar(100) until the grid is VISIBLE, since the list hides its
		// grid while its query runs.
		for (int i = 0; i < 100 && grade.getVisibility() != View.VISIBLE; i++) rodar(100);
		return codigos((AdapterView<?>) grade);
	}

	private CatalogoLista lista() {
		return (CatalogoLista) main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogo);
	}

	@Test
	public void filtraPorCategoriaEPrecoEAbreAPesquisa() {
		abrirApp();
		NavegationFragmentsList.catalogo.rootView.findViewById(R.id.topoClickEsquerda).performClick();
		rodarDesenhando(400);
		assertTrue(main.mDrawerLayout.isDrawerOpen(ver(R.id.menu)));
		ver(R.id.filtroOpenClickSlide).performClick();
		assertEquals(View.VISIBLE, main.filtro.categoria.containerItens.getVisibility());
		// Rows start collapsed. Clicking a parent reveals only its direct children, such as
		// Colônias, not grandchildren such as Femininas.
		assertEquals(View.GONE, item("Colônias").getVisibility());
		clicar("Perfumaria");
		assertEquals(View.VISIBLE, item("Colônias").getVisibility());
		assertEquals(View.GONE, item("Femininas").getVisibility());
		clicar("Colônias");
		clicar("Femininas");
		TextView femininas = (TextView) item("Femininas").findViewById(R.id.filtros_item_titulo);
		// A checked leaf is marked by underlining its title. Collapsing Perfumaria then hides both
		// levels but keeps the check, as the filtered result below still shows.
		assertTrue((femininas.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
		clicar("Perfumaria");
		assertEquals(View.GONE, item("Colônias").getVisibility());
		assertEquals(View.GONE, item("Femininas").getVisibility());
		((EditText) ver(R.id.filtro_de)).setText("5000");
		((EditText) ver(R.id.filtro_ate)).setText("10000");
		// The price fields take typed digits as cents: "10000" reads as 100.00, so the range 5000
		// to 10000 means 50 to 100. The default locale here writes it with "$".
		assertEquals("$100.00", texto(R.id.filtro_ate));
		ver(R.id.filtrar).performClick();
		rodar(700);
		// Filtering from the home screen opens the list fragment, titled PESQUISA, in
		// containerCatalogo.
		assertEquals("PESQUISA", ((TextView) lista().rootView.findViewById(R.id.topoTitulo)).getText().toString());
		// Femininas from 50 to 100: the inactive P12 (69.90) stays out
		assertEquals("P01,P02", listaPronta());
		// Limpar clears name, prices and categories
		((EditText) ver(R.id.filtro_pesquisa_edit)).setText("Jasmim");
		ver(R.id.limpar).performClick();
		assertEquals("", texto(R.id.filtro_pesquisa_edit) + texto(R.id.filtro_de) + texto(R.id.filtro_ate));
		// After Limpar, the category summary reads Qualquer again and the underline is gone.
		assertEquals("Qualquer", texto(R.id.filtro_qualquer));
		assertEquals(0, femininas.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
		assertEquals("", main.filtro.categoria.getSQL());
		// items without a launch are disabled, a middle parent too (Sabonetes: only P08)
		clicar("Corpo e Banho");
		// Called directly to recompute which items are enabled before the clicks below. After it,
		// Sabonetes expands but its Líquidos child stays hidden.
		main.filtro.categoria.onChangeCatalogoHide();
		clicar("Sabonetes");
		assertEquals(View.GONE, item("Líquidos").getVisibility());
		clicar("Colônias");
		assertEquals(View.VISIBLE, item("Femininas").getVisibility());
	}

	@Test
	public void tituloSegueASecaoEFiltrarAtualizaALista() {
		abrirApp();
		AdapterView<?> secoes = (AdapterView<?>) NavegationFragmentsList.catalogo.rootView.findViewById(R.id.list);
		// verTodos on the first section opens that section's list and sets the filter title from
		// it: FILTRAR LANÇAMENTOS, with its five launch codes.
		secoes.getAdapter().getView(0, null, secoes).findViewById(R.id.verTodos).performClick();
		rodar(100);
		assertEquals("FILTRAR LANÇAMENTOS", texto(R.id.filtro_titulo_filtro));
		CatalogoLista aberta = lista();
		assertEquals("P01,P02,P04,P07,P10", listaPronta());
		((EditText) ver(R.id.filtro_pesquisa_edit)).setText("Colônia");
		ver(R.id.filtrar).performClick();
		rodar(700);
		// Filtering while a list is open updates that same fragment rather than adding a new one.
		// The launch restriction still holds, so only P01 and P02 match the name.
		assertSame(aberta, lista());
		assertEquals("P01,P02", listaPronta());
		aberta.rootView.findViewById(R.id.topoClickEsquerda).performClick();
		rodar(500);
		assertEquals("FILTRAR POR", texto(R.id.filtro_titulo_filtro));
		// Backing out of the list resets FILTRO_TIPO to empty and the title to FILTRAR POR.
		assertEquals("", main.filtro.FILTRO_TIPO);
	}

	@Test
	public void errosDePrecoESemResultado() {
		abrirApp();
		((EditText) ver(R.id.filtro_de)).setText("9000");
		((EditText) ver(R.id.filtro_ate)).setText("5000");
		ver(R.id.filtrar).performClick();
		// A minimum of 90.00 above a maximum of 50.00 gives this dialog and no query.
		assertEquals("O valor mínimo tem que ser maior que o valor máximo! limpe o filtro", dialogo());
		((EditText) ver(R.id.filtro_ate)).setText("20000");
		((EditText) ver(R.id.filtro_pesquisa_edit)).setText("Jasmins");
		ver(R.id.filtrar).performClick();
		// A name that matches nothing gives the second dialog. The null check after a full second
		// confirms that no list was opened.
		assertEquals("Não há produtos em sua pesquisa! realize outra pesquisa ou limpe o filtro", dialogo());
		rodar(1000);
		assertNull(lista());
	}

	/** The app's own locale: its currency text has a space that the digits' parse must skip. */
	@Test
	@Config(qualifiers = "pt-rBR")
	public void valorDigitadoComoMoeda() {
		abrirApp();
		FiltroValor v = main.filtro.valor;
		// With nothing typed, getSql still spans 0 up to a default maximum (9555.0 here, 1000.0
		// after limpar), so the price clause is always present and isValor holds.
		assertEquals("Produto.Valor >= 0.0 AND Produto.valor <= 9555.0 ", v.getSql());
		assertTrue(v.isValor());
		EditText de = ver(R.id.filtro_de), ate = ver(R.id.filtro_ate);
		// a separator typed first is refused, not parsed
		de.append(",");
		ate.append(".");
		assertEquals("", texto(R.id.filtro_de) + texto(R.id.filtro_ate));
		de.setText("1234");
		// Typed digits are divided by 100: "1234" gives 12.34, and appending "5" gives 12345,
		// which is 123.45. The field is then rewritten as currency, and the optional non-digit in
		// the pattern allows the locale's space after R$.
		assertEquals(12.34, v.de, 0);
		de.append("5");
		assertTrue(de.getText().toString(), de.getText().toString().matches("R\\$\\D?123,45"));
		assertEquals(123.45, v.de, 0);
		// only the minimum typed, or minimum above maximum: refused
		assertFalse(v.isValor());
		ate.setText("12344");
		// With only the minimum typed, isValor is false. A maximum of 123.44 below the minimum is
		// also false, while an equal 123.45 passes and both bounds go into getSql.
		assertFalse(v.isValor());
		ate.setText("12345");
		assertTrue(v.isValor());
		assertEquals("Produto.Valor >= 123.45 AND Produto.valor <= 123.45 ", v.getSql());
		v.limpar();
		// limpar sets the bounds back to 0 and 1000.0, an upper bound other than the one shown at
		// start.
		assertEquals("Produto.Valor >= 0.0 AND Produto.valor <= 1000.0 ", v.getSql());
	}

	@Test
	public void sqlCombinaOsFiltros() {
		abrirApp();
		Filtro f = main.filtro;
		EditText nome = ver(R.id.filtro_pesquisa_edit);
		// With no clauses set, every active product P01 to P11 comes back in code order. The
		// inactive P12 is never among them.
		assertEquals("P01,P02,P03,P04,P05,P06,P07,P08,P09,P10,P11", consulta());
		f.FILTRO_TIPO = "Lancamento = 1";
		f.FILTRO_ORDER = "ORDER BY Valor DESC";
		// FILTRO_ORDER is appended as given, so descending value puts P02 before P01 among the
		// five launches.
		assertEquals("P02,P01,P07,P04,P10", consulta());
		nome.setText("Col");
		// The name is matched as a substring: "Col" keeps only the two launches whose name
		// contains it.
		assertEquals("P02,P01", consulta());
		f.FILTRO_TIPO = " Produto.Promocao = 1";
		f.FILTRO_LINHA = " Produto.NomeBRLinha = 'Bella Flor' ";
		nome.setText("");
		assertEquals("P03", consulta());
		// line and name (the name escapes its apostrophe)
		f.FILTRO_TIPO = "";
		f.FILTRO_ORDER = "";
		// FILTRO_LINHA is pasted into the SQL verbatim, so its apostrophe must be doubled by
		// whoever sets it.
		f.FILTRO_LINHA = " Produto.NomeBRLinha = 'D''Ouro' ";
		nome.setText("Máscara");
		assertEquals("P06", consulta());
		f.FILTRO_LINHA = "";
		nome.setText("D'Ouro");
		assertEquals("P04,P05,P06", consulta());
		nome.setText("");
		// categories: leaves of two and three levels, a product in two checked leaves once
		assertEquals("", f.categoria.getSQL());
		clicar("Líquidos");
		// A leaf's clause fixes both its own name and its parent's name, so leaves with the same
		// name under different parents stay apart.
		assertEquals("ProdutoCategoria.NomeBR = 'Líquidos' AND ProdutoCategoria.NomeBRPai = 'Corpo e Banho' ", f.categoria.getSQL());
		assertEquals("P08", consulta());
		// A second click on a checked leaf unchecks it.
		clicar("Líquidos");
		clicar("Hidratantes");
		clicar("Óleos");
		// Two checked leaves return products in either one, P07 and P09, each once.
		assertEquals("P07,P09", consulta());
		f.FILTRO_LINHA = " Produto.NomeBRLinha = 'Essência Verde' ";
		nome.setText("Óleo");
		assertEquals("P09", consulta());
		f.FILTRO_LINHA = "";
		nome.setText("");
		clicar("Hidratantes");
		// Unchecks both leaves so that only Shampoos and Femininas are checked when the price is
		// added.
		clicar("Óleos");
		// two leaves and a price range: the range and Status hold for every leaf
		clicar("Shampoos");
		clicar("Femininas");
		((EditText) ver(R.id.filtro_de)).setText("5000");
		((EditText) ver(R.id.filtro_ate)).setText("10000");
		// The 50 to 100 range and the Status condition apply to every checked leaf, which leaves
		// P01 and P02.
		assertEquals("P01,P02", consulta());
	}
}
