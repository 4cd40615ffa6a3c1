/*
 * Robolectric tests of the product detail reached by tapping P01 on the home. abas encodes which
 * tab has the selected colour, and visiveis counts the related-product slots that are shown. The
 * tests cover the tabs and related strip, the favourite heart's round trip through the database
 * and the favourites grid, the share menu's four targets and its offline refusal, formatDecimal's
 * rounding, and how Tags drives the related strip.
 */
package catalogoInterna;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.racco.catalogo.R;

import main.AppTeste;
import model.DataProduto;
import utils.FragmentCustom;
import utils.NavegationFragmentsList;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product detail, its favourite heart and its sharing. */
public class CatalogoInternaTest extends AppTeste {

	/**
	 * With ten slots, at most ten related products can show, and relacionadosDasTags depends on
	 * that cap.
	 */
	private static final int[] RELACIONADOS = { R.id.interna_i1, R.id.interna_i2, R.id.interna_i3, R.id.interna_i4, R.id.interna_i5,
			R.id.interna_i6, R.id.interna_i7, R.id.interna_i8, R.id.interna_i9, R.id.interna_i10 };

	/** Taps the first thumbnail of the Lançamentos section (P01) and returns the detail's view. */
	private View abrirP01() {
		ListView secoes = (ListView) NavegationFragmentsList.catalogo.rootView.findViewById(R.id.list);
		ViewGroup pager = (ViewGroup) secoes.getChildAt(0).findViewById(R.id.pager);
		pager.getChildAt(0).findViewById(R.id.b1).performClick();
		rodar(300);
		// The detail replaces the home in containerCatalogo, so its root view is read from that
		// fragment.
		return ((FragmentCustom) main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogo)).rootView;
	}

	/** The tabs' backgrounds, b1 to b3: 1 for the selected colour, 0 for the others. */
	private static String abas(View r) {
		String s = "";
		for (int id : new int[] { R.id.interna_b1_t, R.id.interna_b2_t, R.id.interna_b3_t })
			s += ((ColorDrawable) r.findViewById(id).getBackground()).getColor() == 0xFFA84A10 ? 1 : 0;
		return s;
	}

	private int visiveis(View raiz) {
		int n = 0;
		for (int id : RELACIONADOS)
			n += raiz.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		return n;
	}

	@Test
	public void detalheMostraProdutoAbasERelacionados() {
		abrirApp();
		View r = abrirP01();
		assertEquals("Colônia Flor de Laranjeira (P01)", texto(r, R.id.interna_titulo));
		assertEquals("R$89.90", texto(r, R.id.interna_valor));
		esperar(() -> ((ImageView) r.findViewById(R.id.interna_imagem)).getDrawable() != null);
		// b2 shows the usage text, b3 the line's description and b1 the product description, and
		// each lights only its own tab.
		r.findViewById(R.id.interna_b2).performClick();
		assertEquals("Borrife no colo e nos pulsos após o banho.", texto(r, R.id.interna_descricao));
		assertEquals("010", abas(r));
		r.findViewById(R.id.interna_b3).performClick();
		assertTrue(texto(r, R.id.interna_descricao).startsWith("Linha de fragrâncias florais"));
		assertEquals("001", abas(r));
		r.findViewById(R.id.interna_b1).performClick();
		assertTrue(texto(r, R.id.interna_descricao).startsWith("Colônia feminina com notas"));
		assertEquals("100", abas(r));
		// Tags "P02;P03": two related products shown, the rest hidden; a tap opens the first
		assertEquals(View.VISIBLE, r.findViewById(R.id.internaContainerLista).getVisibility());
		assertEquals(2, visiveis(r));
		r.findViewById(R.id.interna_i1).performClick();
		rodar(300);
		// The related product opens one level deeper, in containerCatalogoInterna, rather than in
		// place of the current detail.
		View r2 = ((FragmentCustom) main.getSupportFragmentManager().findFragmentById(R.id.containerCatalogoInterna)).rootView;
		assertEquals("Colônia Jasmim Noturno (P02)", texto(r2, R.id.interna_titulo));
	}

	@Test
	public void favoritoAlternaEAListaAcompanha() {
		abrirApp();
		ver(R.id.bc2).performClick(); // the favourites list opens empty
		rodar(300);
		View favs = NavegationFragmentsList.favoritos.rootView;
		GridView grade = (GridView) favs.findViewById(R.id.list_catalogo_lista);
		esperar(() -> favs.findViewById(R.id.semFav).getVisibility() == View.VISIBLE);
		ver(R.id.bc1).performClick();
		rodar(300);
		ImageView fav = (ImageView) abrirP01().findViewById(R.id.fav);
		// Index i holds what the i-th tap should give: the first adds with the orange heart, and
		// the second removes with the white one.
		String[] toasts = { "Adicionado ❤", "Removido ❤" };
		int[] icones = { R.drawable.catalogo_coracao_laranja, R.drawable.catalogo_coracao_branco };
		for (int i = 0; i < 2; i++) {
			fav.performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(icones[i], shadowOf(fav.getDrawable()).getCreatedFromResId());
			// The stored Favorito flag is read back from the Produto table and must follow each
			// tap.
			assertEquals(i == 0, new Select().from(DataProduto.class).where("Codigo = ?", "P01").<DataProduto>executeSingle().Favorito);
			// n holds 1 - i in an effectively final local for the lambda, and the grid is expected
			// to stay visible with both 1 and 0 items.
			int n = 1 - i;
			esperar(() -> grade.getVisibility() == View.VISIBLE && grade.getAdapter().getCount() == n);
		}
		// After the removal, the empty-favourites message shows again.
		assertEquals(View.VISIBLE, favs.findViewById(R.id.semFav).getVisibility());
	}

	@Test
	public void compartilhaDoDetalhe() {
		abrirApp();
		View r = abrirP01();
		esperar(() -> ((ImageView) r.findViewById(R.id.interna_imagem)).getDrawable() != null);
		// Expected package for menu options 0 to 3; option 0 expects null because Facebook falls
		// back to a web link.
		String[] pacotes = { null, "com.instagram.android", "com.twitter.android", "com.whatsapp" };
		for (int p = 0; p < 4; p++) {
			// Cleared on each round so getNextStartedActivity returns only the intent this click
			// starts.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			r.findViewById(R.id.interna_compartilhar).performClick();
			AlertDialog lista = (AlertDialog) ShadowDialog.getLatestDialog();
			// Fixes the menu order, with Whatsapp as option 3.
			assertEquals("Whatsapp", shadowOf(lista).getItems()[3]);
			shadowOf(lista).clickOnItem(p);
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(pacotes[p], i.getPackage());
			if (p == 0) {
				assertEquals("Instale o Facebook", ShadowToast.getTextOfLatestToast());
				assertTrue(i.getDataString().startsWith("https://www.facebook.com/dialog/feed?"));
			}
			if (p % 2 == 1) // Instagram and WhatsApp get the image as a file
				assertNotNull(i.getParcelableExtra(Intent.EXTRA_STREAM));
			if (p >= 2)
				assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).startsWith("Colônia Flor de Laranjeira" + (p == 3 ? " - Colônia feminina" : "")));
		}
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Reset so that a null latest dialog proves the offline click opened no menu.
		ShadowDialog.reset();
		r.findViewById(R.id.interna_compartilhar).performClick();
		assertEquals("Sem conexão com a internet!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void formatDecimal() {
		CatalogoInterna t = new CatalogoInterna();
		// trim drops any padding around the result; whole values lose their decimals and others
		// keep two.
		assertEquals("58", t.formatDecimal(58.0).trim());
		assertEquals("32.90", t.formatDecimal(32.9).trim());
		assertEquals("79.99", t.formatDecimal(79.99).trim());
		assertEquals("80", t.formatDecimal(79.999).trim()); // within the 0.004 epsilon of a whole
	}

	/** The related strip from Tags: the IN list, empty Tags, more than ten; the slide arrows. */
	@Test
	public void relacionadosDasTags() {
		abrirApp();
		// The first entry mixes a quote and an empty code with two real codes, the second is
		// empty, and the third lists eleven codes.
		String[] tags = { "P02;X'Y;;P03", "", "P02;P03;P04;P05;P06;P07;P08;P09;P10;P11;P12" };
		int[] esperados = { 2, 0, 10 };
		View r = null;
		for (int t = 0; t < tags.length; t++) {
			// Tags is bound as a parameter, so the quote in X'Y reaches the table as written.
			ActiveAndroid.getDatabase().execSQL("UPDATE Produto SET Tags = ? WHERE Codigo = 'P01'", new Object[] { tags[t] });
			// The detail is reopened from the home for each Tags value so the strip is rebuilt.
			View aberta = abrirP01();
			int esperado = esperados[t];
			// each image shows once its answer has come
			esperar(() -> visiveis(aberta) == esperado);
			r = aberta;
			// Only the empty Tags hides the whole related container.
			assertEquals(t == 1 ? View.GONE : View.VISIBLE, r.findViewById(R.id.internaContainerLista).getVisibility());
		}
		// the eleventh is left out, and the screen's set-up still ends (the heart works)
		r.findViewById(R.id.fav).performClick();
		assertEquals("Adicionado ❤", ShadowToast.getTextOfLatestToast());
		View scroll = r.findViewById(R.id.scrollSlide);
		r.findViewById(R.id.slide_dir).performClick();
		rodarDesenhando(600);
		assertTrue(scroll.getScrollX() > 0);
		r.findViewById(R.id.slide_esq).performClick();
		rodarDesenhando(600);
		assertEquals(0, scroll.getScrollX());
	}
}
