/*
 * Drives DataProduto and DataLocal straight against the database. Importing the same code twice
 * must update the row in place, keeping local state such as Favorito while replacing the category
 * rows. The distance, rounding and date-parsing helpers must give exact values.
 */
package model;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.activeandroid.query.Select;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import main.AppTeste;

import org.json.JSONObject;
import org.junit.Test;

/** Rules of the model: re-imports and the distance/date helpers. */
public class RegrasTest extends AppTeste {

	static JSONObject produto(String nome, String caminho) throws Exception {
		// org.json accepts the single quotes. The code is always X1 and the Linha always L, and
		// caminho is spliced in as it stands, so it must be a valid JSON array.
		return new JSONObject("{'Codigo':'X1','NomeBR':'" + nome + "','Linha':{'NomeBR':'L'},'Categorias':[" + caminho + "]}");
	}

	static List<String> categorias() {
		List<String> l = new ArrayList<String>();
		// The rows of X1 in the order they were inserted, each as
		// NomeBR/NomeBRSub/NomeBRPai/IsPai. A null field prints as null.
		for (DataProdutoCategoria c : new Select().from(DataProdutoCategoria.class).where("Codigo = ?", "X1").orderBy("Id").<DataProdutoCategoria>execute())
			l.add(c.NomeBR + "/" + c.NomeBRSub + "/" + c.NomeBRPai + "/" + c.IsPai);
		return l;
	}

	@Test
	public void reimportacaoDoProdutoGuardaFavoritoETrocaAsCategorias() throws Exception {
		// Each name takes the next name in the path as NomeBRSub and the last name as NomeBRPai.
		// For A, B, C that gives A/B/C and B/C/C, plus a row for C marked IsPai with parent
		// Unique.
		new DataProduto().onSave(produto("Velho", "[{'NomeBR':'A'},{'NomeBR':'B'},{'NomeBR':'C'}]"));
		// path [A,B,C]: C is the top category
		assertEquals(asList("A/B/C/false", "B/C/C/false", "C/null/Unique/true"), categorias());
		DataProduto p = new Select().from(DataProduto.class).where("Codigo = ?", "X1").executeSingle();
		assertEquals(false, p.Favorito);
		// Favorito is changed only locally, and the second import must not reset it.
		p.Favorito = true;
		p.save();
		new DataProduto().onSave(produto("Novo", "[{'NomeBR':'D'},{'NomeBR':'C'}]"));
		List<DataProduto> ps = new Select().from(DataProduto.class).where("Codigo = ?", "X1").execute();
		// Still one row for X1: the second import replaced the row rather than adding one.
		assertEquals(1, ps.size());
		assertEquals("Novo", ps.get(0).NomeBR);
		assertEquals(true, ps.get(0).Favorito);
		// The rows for A and B are gone, and only the new path D, C remains.
		assertEquals(asList("D/C/C/false", "C/null/Unique/true"), categorias());
	}

	@Test
	public void lojaReimportadaSubstituiALinhaDoCodigo() throws Exception {
		// Three saves but only two codes: the third save must replace the row for code 9.
		new DataLocal().onSave(new JSONObject("{'Codigo':9,'Nome':'Antiga'}"));
		new DataLocal().onSave(new JSONObject("{'Codigo':10,'Nome':'Outra'}"));
		new DataLocal().onSave(new JSONObject("{'Codigo':9,'Nome':'Nova','Latitude':-23.5}"));
		List<DataLocal> l = new Select().from(DataLocal.class).orderBy("Codigo").execute();
		assertEquals(2, l.size());
		assertEquals("Nova", l.get(0).Nome);
		// The Latitude given only in the newest JSON is stored, so the whole row comes from the
		// latest import.
		assertEquals(-23.5, l.get(0).Latitude, 0);
		assertEquals("Outra", l.get(1).Nome);
	}

	@Test
	public void distancias() {
		DataLocal d = new DataLocal();
		LatLng sp = new LatLng(-23.5505, -46.6333);
		// up to 1000 m in metres with " M"; beyond, whole km with no unit
		assertEquals("510.51035 M", d.getDistance(sp, new LatLng(-23.5505, -46.6383)));
		// 0.1 degree of latitude is about 11.1 km, and it is shown as 11.0. The 0.005 degree of
		// longitude above comes to about 510 m at this latitude.
		assertEquals("11.0", d.getDistance(sp, new LatLng(-23.4505, -46.6333)));
		// CalculationByDistance returns whole kilometres as text, with no decimals.
		assertEquals("361", d.CalculationByDistance(sp, new LatLng(-22.9068, -43.1729)));
		// round(1234.5678, 2) rounds at the second decimal, giving 1234.57.
		assertEquals(1234.57, DataLocal.round(1234.5678, 2), 0);
		// 2.675 must round up to 2.68, even though the double nearest to 2.675 lies just below it.
		assertEquals(2.68, d.round2(2.675), 0);
	}

	@Test
	public void dataDoTexto() {
		DataProduto p = new DataProduto();
		// The format is yyyy-MM-dd HH:mm. GregorianCalendar counts months from 0, so 5 is June.
		p.setDateFromString("2015-06-20 10:00");
		assertEquals(new GregorianCalendar(2015, 5, 20, 10, 0).getTime(), p.TimezoneT);
		// Text that does not parse leaves TimezoneT at its previous value.
		p.setDateFromString("ontem");
		assertEquals(new GregorianCalendar(2015, 5, 20, 10, 0).getTime(), p.TimezoneT);
		// lenient: month 13 and hour 25 roll over
		p.setDateFromString("2015-13-01 25:00");
		// Month 13 of 2015 becomes January 2016, and hour 25 of the 1st becomes 01:00 on the 2nd.
		assertEquals(new GregorianCalendar(2016, 0, 2, 1, 0).getTime(), p.TimezoneT);
	}
}
