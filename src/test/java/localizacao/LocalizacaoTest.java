/*
 * Tests the store locator: a network fix is planted in Robolectric's LocationManager shadow, and
 * the GPS provider is toggled so the app re-inits and asks the directions server for its city. The
 * map tab (bc3) and the list, search and route fragments nested in their containers are then
 * driven. Helpers turn markers, adapters, dialogs and route arguments into plain lists and strings
 * for the asserts. Each test needs the order abrirApp, fix, open the tab, then wait for its
 * delays. The rule tests at the end cover no fix, GPS off, no store in range, missing coordinates,
 * the city lookup, and the distance and route-point helpers called directly.
 */
package localizacao;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import main.AppTeste;
import model.DataLocal;
import utils.FragmentCustom;
import utils.GMapV2Direction;
import utils.NavegationFragmentsList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

/**
 * The store map, list, search and route, and the stored driving distances, with a network
 * fix given through the location shadow, then the rules they rest on.
 */
public class LocalizacaoTest extends AppTeste {

	/**
	 * The fixed origin. AQUI is also the expected camera target and first route point, and LOJA2
	 * is the expected destination for store 2.
	 */
	static final double LAT = -23.5505, LNG = -46.6333;
	static final LatLng AQUI = new LatLng(LAT, LNG), LOJA2 = new LatLng(-23.5614, -46.6559);

	private ShadowLocationManager gps() {
		// The shadow of the application's LocationManager. Every call reaches the same shadow, so
		// fixes and provider states persist across helpers within a test.
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	private void ultimoFix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Only sets the last known network location and delivers nothing to listeners. The app
		// sees it when it reads again, after the provider toggle in fix or in GpsCurrent.init.
		gps().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	/**
	 * The device's part: a last known network fix, then the GPS off and on; the app re-inits 3 s
	 * later and asks the directions server for the city.
	 */
	private void fix(double lat, double lng) {
		ultimoFix(lat, lng);
		// Turning the provider off and on fires the app's provider callbacks, and the app re-inits
		// 3 s later. esperar then waits until a location is set and the city has replaced the
		// "Localização" placeholder.
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		rodar(3000);
		esperar(() -> App.APP.GPS.location != null && !App.APP.GPS.cidade.equals("Localização"));
	}

	/** App start, fix, bottom tab 3 and the map's delays (4 s + 1 s). */
	private Localizacao abrirMapa(double lat, double lng) {
		abrirApp();
		fix(lat, lng);
		ver(R.id.bc3).performClick();
		// 5200 ms covers the map's 4 s and 1 s delays with some margin.
		rodar(5200);
		return NavegationFragmentsList.localicacao;
	}

	private static GoogleMap mapa(FragmentCustom f) {
		return ((MapView) f.rootView.findViewById(R.id.mapView)).getMap();
	}

	private static List<String> titulos(GoogleMap m) {
		List<String> t = new ArrayList<String>();
		for (Marker k : m.getMarkers()) t.add(k.getTitle());
		return t;
	}

	private static List<Integer> lojas(AdapterView<?> lista) {
		List<Integer> c = new ArrayList<Integer>();
		// Checks for a null adapter so that a list not yet filled gives an empty list instead of
		// failing.
		for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++)
			c.add(((DataLocal) lista.getAdapter().getItem(i)).Codigo);
		return c;
	}

	private static String dialogo() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@SuppressWarnings("unchecked")
	private <T> T em(int container) {
		rodar(100);
		return (T) main.getSupportFragmentManager().findFragmentById(container);
	}

	private static LatLng destino(Rota r) {
		// Rota gets its destination as the arguments p1 (latitude) and p2 (longitude).
		return new LatLng(r.getArguments().getDouble("p1"), r.getArguments().getDouble("p2"));
	}

	private static DataLocal loja(int codigo) {
		return new Select().from(DataLocal.class).where("Codigo = ?", codigo).executeSingle();
	}

	@Test
	public void mapaMarcaAsLojasAte55kmEAbreARota() {
		Localizacao loc = abrirMapa(LAT, LNG);
		assertEquals(" SÃO PAULO ", texto(loc.rootView, R.id.topoTitulo));
		GoogleMap m = mapa(loc);
		assertEquals(AQUI, m.getCameraPosition().target);
		assertEquals(12, m.getCameraPosition().zoom, 0);
		// At map opening the stored distances are straight-line meters: 265 for store 1, where run
		// later stores 344 m by road. Store 6, about 84 km away, gets a distance but no marker,
		// since only stores 1 to 4 fall within 55 km.
		assertEquals(265, loja(1).Distancia, 1);
		assertEquals(83967, loja(6).Distancia, 1);
		assertEquals(asList("1", "2", "3", "4"), titulos(m));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "Configurando localizações" closed
		// Marker index 1 is store 2. Clicking it opens Rota in containerLoc and sets the static
		// TITLE to that store's name.
		m.getOnMarkerClickListener().onMarkerClick(m.getMarkers().get(1));
		Rota r = em(R.id.containerLoc);
		assertEquals("Aroma Sul Paulista", Rota.TITLE);
		assertEquals(LOJA2, destino(r));
	}

	@Test
	public void fixComOMapaAbertoPoeACidadeNoTitulo() {
		abrirApp();
		ver(R.id.bc3).performClick();
		rodar(100);
		fix(LAT, LNG);
		assertEquals(" SÃO PAULO ", texto(NavegationFragmentsList.localicacao.rootView, R.id.topoTitulo));
		// the GPS off and on again: the replaced listener stops listening
		fix(LAT, LNG);
		// After two re-inits only one GPS listener is left, so each re-init removes the listener
		// it replaces.
		assertEquals(1, gps().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void listaDaMaisPertoComDistanciaEAbreARota() {
		Localizacao loc = abrirMapa(LAT, LNG);
		loc.rootView.findViewById(R.id.topoClickEsquerda).performClick();
		LocalizacaoLista l = em(R.id.containerLoc);
		AdapterView<?> g = (AdapterView<?>) l.rootView.findViewById(R.id.list_catalogo_lista);
		// Rows first show the bare address and gain a "(distance) " prefix when each row's
		// directions answer arrives, so the test waits for the first two.
		esperar(() -> g.getChildCount() > 1 && texto(g.getChildAt(0), R.id.localLocal).startsWith("(")
				&& texto(g.getChildAt(1), R.id.localLocal).startsWith("("));
		assertEquals(asList(1, 2, 3, 4), lojas(g));
		// Under a kilometre the distance shows in meters; above, in km with a comma decimal, as in
		// "3,4 km".
		assertEquals("(344 m) Rua Direita", texto(g.getChildAt(0), R.id.localLocal));
		assertEquals("(3,4 km) Avenida Paulista", texto(g.getChildAt(1), R.id.localLocal));
		g.getChildAt(1).performClick();
		assertEquals(LOJA2, destino((Rota) em(R.id.containerLocLista)));
	}

	/**
	 * Store 2's row (its distance known) reused for store 3 before store 3 was asked, then given back
	 * to store 2 before store 3's answer: each bind shows its own store.
	 */
	private void reusar(AdapterView<?> lista) {
		DataLocal loja3 = (DataLocal) lista.getAdapter().getItem(2);
		// Clearing entrou and distanciaSTR makes store 3 look not yet asked, so binding it starts
		// a new request.
		loja3.entrou = false;
		loja3.distanciaSTR = null;
		View linha = lista.getAdapter().getView(1, null, lista);
		lista.getAdapter().getView(2, linha, lista);
		assertEquals("Avenida Ibirapuera", texto(linha, R.id.localLocal));
		lista.getAdapter().getView(1, linha, lista);
		// The row goes back to store 2 before store 3's answer arrives. Once the answer is in, the
		// row must still show store 2, so a late answer never overwrites a row rebound to another
		// store.
		esperar(() -> loja3.distanciaSTR != null);
		assertEquals("(3,4 km) Avenida Paulista", texto(linha, R.id.localLocal));
	}

	@Test
	public void linhasReusadasESemFix() {
		Localizacao loc = abrirMapa(LAT, LNG);
		// the search closed before its list loads (300 ms)
		loc.rootView.findViewById(R.id.topoClickDireita).performClick();
		((LocalizacaoPesquisa) em(R.id.containerLoc)).rootView.findViewById(R.id.topoClickEsquerda).performClick();
		rodar(500);
		assertNull(em(R.id.containerLoc));
		loc.rootView.findViewById(R.id.topoClickEsquerda).performClick();
		LocalizacaoLista l = em(R.id.containerLoc);
		AdapterView<?> g = (AdapterView<?>) l.rootView.findViewById(R.id.list_catalogo_lista);
		esperar(() -> g.getChildCount() > 1 && texto(g.getChildAt(1), R.id.localLocal).startsWith("("));
		reusar(g);
		l.rootView.findViewById(R.id.topoClickDireita).performClick();
		LocalizacaoPesquisa p = em(R.id.containerLocLista);
		// The search needs 300 ms before its list is filled.
		rodar(300);
		AdapterView<?> lista = (AdapterView<?>) p.rootView.findViewById(R.id.list);
		esperar(() -> lista.getChildCount() > 1 && texto(lista.getChildAt(1), R.id.localLocal).startsWith("("));
		reusar(lista);
		// no fix now: a store not asked yet shows its address, and its row still opens the route
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		rodar(100);
		((DataLocal) lista.getAdapter().getItem(2)).entrou = false;
		View linha = lista.getAdapter().getView(2, null, lista);
		assertEquals("Avenida Ibirapuera", texto(linha, R.id.localLocal));
		linha.performClick();
		// The route still opens without a fix, because its destination comes from the store's
		// stored coordinates.
		assertEquals(new LatLng(-23.601, -46.665), destino((Rota) em(R.id.containerLocListaPesquisa)));
	}

	@Test
	public void pesquisaPorNomeEnderecoECidade() {
		Localizacao loc = abrirMapa(LAT, LNG);
		loc.rootView.findViewById(R.id.topoClickDireita).performClick();
		LocalizacaoPesquisa p = em(R.id.containerLoc);
		rodar(300);
		AdapterView<?> lista = (AdapterView<?>) p.rootView.findViewById(R.id.list);
		// An empty search shows the same stores as the map, 1 to 4. Typed text searches every
		// active store by name, address or city, which is how store 7 turns up.
		assertEquals(asList(1, 2, 3, 4), lojas(lista));
		TextView busca = (TextView) p.rootView.findViewById(R.id.topoPesquisaEdit);
		busca.setText("Moema");
		assertEquals(asList(3), lojas(lista));
		busca.setText("Ibirapuera");
		assertEquals(asList(3), lojas(lista));
		busca.setText("Rio de");
		assertEquals(asList(7), lojas(lista));
		busca.setText("Santo"); // store 5 is inactive
		assertEquals(asList(), lojas(lista));
		assertEquals(View.VISIBLE, p.rootView.findViewById(R.id.sem).getVisibility());
		// The top-right button clears the text: the full list returns and the sem view hides.
		p.rootView.findViewById(R.id.topoClickDireita).performClick();
		assertEquals(asList(1, 2, 3, 4), lojas(lista));
		assertEquals(View.GONE, p.rootView.findViewById(R.id.sem).getVisibility());
		esperar(() -> lista.getChildCount() > 1 && texto(lista.getChildAt(1), R.id.localLocal).startsWith("("));
		assertEquals("(3,4 km) Avenida Paulista", texto(lista.getChildAt(1), R.id.localLocal));
		lista.getChildAt(1).performClick();
		assertEquals(LOJA2, destino((Rota) em(R.id.containerLocListaPesquisa)));
	}

	@Test
	public void rotaDesenhaOCaminhoEAbreOMaps() {
		GoogleMap m = mapa(abrirMapa(LAT, LNG));
		m.getOnMarkerClickListener().onMarkerClick(m.getMarkers().get(1));
		Rota r = em(R.id.containerLoc);
		GoogleMap rm = mapa(r);
		// Waits until the route polyline is drawn and the text has the "time (distance)" form.
		esperar(() -> !rm.getPolylines().isEmpty() && texto(r.rootView, R.id.distancia).endsWith(")"));
		assertEquals(asList(AQUI, LOJA2), asList(rm.getMarkers().get(0).getPosition(), rm.getMarkers().get(1).getPosition()));
		assertEquals("5 min (3,4 km)", texto(r.rootView, R.id.distancia));
		List<LatLng> pontos = rm.getPolylines().get(0).getPoints();
		assertEquals(6, pontos.size()); // the stand-in's 5 steps
		// The first point is the fix and the last is the store. The ones between come from the
		// start of each step in the directions answer.
		assertEquals(asList(AQUI, new LatLng(-23.55268, -46.63782), LOJA2), asList(pontos.get(0), pontos.get(1), pontos.get(5)));
		r.rootView.findViewById(R.id.btnMapa).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", i.getComponent().getPackageName());
		// btnMapa starts an Activity in the Google Maps package with a directions URI to the
		// store's coordinates.
		assertEquals("http://maps.google.com/maps?f=d&daddr=-23.5614,-46.6559 ()", i.getDataString());
	}

	@Test
	public void runGuardaDistanciaETempoDasLojas() {
		abrirApp();
		fix(LAT, LNG);
		// run on a new DataLocal computes every stored store, and store 7 is the one waited for.
		// Each store gets a number, a unit (m or km) and a time text.
		new DataLocal().run();
		esperar(() -> loja(7).Tempo != null);
		DataLocal l1 = loja(1), l2 = loja(2), l7 = loja(7);
		assertEquals(asList(344.0, "m", "1 min"), asList(l1.Distancia, l1.DistanciaUnidade, l1.Tempo));
		assertEquals(asList(3.4, "km", "5 min"), asList(l2.Distancia, l2.DistanciaUnidade, l2.Tempo));
		assertEquals(asList(465.9, "km", "11 h 39 min"), asList(l7.Distancia, l7.DistanciaUnidade, l7.Tempo));
		assertNull(loja(8).Tempo); // no coordinates
	}

	// Rules

	@Test
	public void semFixAvisa() {
		abrirApp();
		ver(R.id.bc3).performClick();
		rodar(100);
		// Without a fix, opening the tab shows a dialog, the list button shows another and opens
		// nothing, and the map has neither markers nor a camera position.
		assertTrue(dialogo().startsWith("Para uma melhor experiência"));
		Localizacao loc = NavegationFragmentsList.localicacao;
		loc.rootView.findViewById(R.id.topoClickEsquerda).performClick();
		assertTrue(dialogo().startsWith("Para realizar há ação"));
		assertNull(em(R.id.containerLoc));
		assertTrue(mapa(loc).getMarkers().isEmpty());
		assertNull(mapa(loc).getCameraPosition());
	}

	@Test
	public void corteDe55kmEGpsDesligado() {
		// here store 3 is 54.5 km away, store 4 55.1 km
		GoogleMap m = mapa(abrirMapa(-23.86, -46.21));
		// Store 3 at 54.5 km is shown and store 4 at 55.1 km is not, so the 55 km cut-off lies
		// between them.
		assertEquals(asList("3"), titulos(m));
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		rodar(100);
		// With GPS off, a toast appears, and a marker click asks for location again instead of
		// opening the route.
		assertEquals("Ative o GPS!", ShadowToast.getTextOfLatestToast());
		m.getOnMarkerClickListener().onMarkerClick(m.getMarkers().get(0));
		assertTrue(dialogo().startsWith("Para uma melhor experiência"));
		assertNull(em(R.id.containerLoc));
	}

	@Test
	public void longeDeTodasAListaAvisa() {
		Localizacao loc = abrirMapa(-19.92, -43.94);
		loc.rootView.findViewById(R.id.topoClickEsquerda).performClick();
		LocalizacaoLista l = em(R.id.containerLoc);
		View aviso = l.rootView.findViewById(R.id.semCat);
		esperar(() -> aviso.getVisibility() == View.VISIBLE);
		// With no store in range, the list shows the semCat notice instead of rows.
		assertTrue(texto(l.rootView, R.id.semCat).endsWith("no raio de 50 km"));
	}

	@Test
	public void runPulaLojasSemCoordenadasOuSemResposta() {
		abrirApp();
		fix(LAT, LNG);
		DataLocal a = loja(2), b = loja(3), c = loja(4);
		a.Latitude = null;
		b.Longitude = 0d;
		// Three ways to have no distance: a null latitude, a zero longitude, and a latitude for
		// which no route comes back. run skips each one and still reaches store 7.
		c.Latitude = 95d; // the directions server answers no route
		a.save();
		b.save();
		c.save();
		new DataLocal().run();
		esperar(() -> loja(7).Tempo != null);
		assertEquals("11 h 39 min", loja(7).Tempo);
		for (int i : new int[] { 2, 3, 4 })
			assertNull(loja(i).Distancia);
	}

	@Test
	public void cidadeDoEnderecoDePartida() {
		ultimoFix(-22.9681, -43.1826);
		// A GpsCurrent built and initialised directly, apart from the app's own. Its city comes
		// from the start address of the directions answer, upper-cased and padded with a space on
		// each side.
		GpsCurrent rio = new GpsCurrent();
		rio.init(App.APP);
		esperar(() -> !rio.cidade.equals("Localização"));
		assertEquals(" RIO DE JANEIRO ", rio.cidade);
		ultimoFix(95, 0); // no route in the answer: the city is kept
		GpsCurrent vazio = new GpsCurrent();
		vazio.init(App.APP);
		// A fixed wait, since with no route the city never changes and there is nothing to poll
		// for.
		rodar(1000);
		assertEquals("Localização", vazio.cidade);
	}

	@Test
	public void distanciaEsfericaEPontosDaRota() throws Exception {
		assertEquals(0, SphericalUtil.computeDistanceBetween(AQUI, AQUI), 0);
		// Half the Earth's circumference on a radius of 6371009 m: π × 6371009 ≈ 20,015,115 m
		// between (0,0) and (0,180).
		assertEquals(Math.PI * 6371009, SphericalUtil.computeDistanceBetween(new LatLng(0, 0), new LatLng(0, 180)), 1e-3);
		// About 358.4 km in a straight line from São Paulo to the Rio fix, against the 465.9 km by
		// road that run stores for store 7.
		assertEquals(358405, SphericalUtil.computeDistanceBetween(AQUI, new LatLng(-22.9681, -43.1826)), 1);
		// each step's start in order, then the last step's end
		String p = "<lat>%s</lat><lng>%s</lng>", xml = "<r><step><start_location>" + String.format(p, 1, 2)
				+ "</start_location><end_location>" + String.format(p, 3, 4) + "</end_location></step><step><end_location>"
				+ String.format(p, 7, 8) + "</end_location><start_location>" + String.format(p, 5, 6) + "</start_location></step></r>";
		// getDirection takes each step's start_location in document order, whatever the order of
		// elements inside the step, then the last step's end_location. The first step's end (3,4)
		// is dropped.
		List<LatLng> pontos = new GMapV2Direction().getDirection(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))));
		assertEquals(asList(new LatLng(1, 2), new LatLng(5, 6), new LatLng(7, 8)), pontos);
	}
}
