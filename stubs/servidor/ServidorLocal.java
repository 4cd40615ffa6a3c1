// Stand-in for the app's outside servers (catalogue, Google Directions API, error report): JDK only, in-process on 127.0.0.1.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.logging.*;
import java.util.regex.*;

import javax.imageio.ImageIO;

/**
 * GET /catalogo/produtos, /catalogo/lojas: the JSON files of the data folder, "{base}" replaced by this server's address.
 * GET /imagem/*: a placeholder PNG. GET /maps/api/directions/json|xml?origin=LAT,LNG&destination=LAT,LNG: a route
 * computed from the two points. POST /report (form field "message"): keeps the message, answers {"status":{"code":200}}.
 */
public final class ServidorLocal {
	private static final Logger LOG = Logger.getLogger(ServidorLocal.class.getName());
	private static final String JSON = "application/json; charset=utf-8", XML = "text/xml; charset=utf-8";
	/** Road distance = great-circle distance times this; time at VELOCIDADE m/s (40 km/h). */
	private static final double FATOR_ESTRADA = 1.3, VELOCIDADE = 40 / 3.6;
	private static final int PASSOS = 5;
	private static final Locale PT_BR = new Locale("pt", "BR");
	private static final Pattern OBJETO = Pattern.compile("\\{[^{}]*\\}");
	private static final Pattern CAMPO = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");
	private static final List<String> MENSAGENS = Collections.synchronizedList(new ArrayList<String>());
	private static Path dados;
	private static String base;
	private static byte[] png;

	private ServidorLocal() {}

	/** Starts the server once (later calls do nothing) and returns its address, e.g. http://127.0.0.1:8765. */
	public static synchronized String iniciar() throws IOException {
		if (base != null) return base;
		int porta = Integer.getInteger("servidor.porta", 8765);
		dados = Paths.get(System.getProperty("servidor.dados", "stubs/dados"));
		try {
			HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
			servidor.createContext("/", ServidorLocal::atender);
			servidor.start();
			LOG.info("servidor local em " + porta + ", dados em " + dados.toAbsolutePath());
		} catch (BindException e) { // started by another class loader of this JVM (or another process)
			LOG.warning("porta " + porta + " ocupada: usando o servidor que já está nela");
		}
		return base = "http://127.0.0.1:" + porta;
	}

	/** The report messages received so far, oldest first. */
	public static List<String> mensagens() { synchronized (MENSAGENS) { return new ArrayList<String>(MENSAGENS); } }

	public static void limparMensagens() { MENSAGENS.clear(); }

	private static void atender(HttpExchange t) throws IOException {
		String p = t.getRequestURI().getPath();
		try {
			Map<String, String> q = parametros(t.getRequestURI().getRawQuery());
			if (p.equals("/catalogo/produtos")) responder(t, 200, JSON, catalogo("produtos.json"));
			else if (p.equals("/catalogo/lojas")) responder(t, 200, JSON, catalogo("lojas.json"));
			else if (p.startsWith("/imagem/")) responder(t, 200, "image/png", png());
			else if (p.equals("/maps/api/directions/json")) responder(t, 200, JSON, direcoes(q, false));
			else if (p.equals("/maps/api/directions/xml")) responder(t, 200, XML, direcoes(q, true));
			else if (p.equals("/report") && t.getRequestMethod().equals("POST")) {
				String m = parametros(new String(t.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("message");
				if (m != null) MENSAGENS.add(m);
				responder(t, 200, JSON, "{\"status\":{\"code\":" + (m != null ? 200 : 400) + "}}");
			} else responder(t, 404, "text/plain; charset=utf-8", "não encontrado: " + p);
		} catch (Exception e) {
			LOG.log(Level.WARNING, "erro em " + p, e);
			try { responder(t, 500, "text/plain; charset=utf-8", "erro: " + e); } catch (Exception ignorado) {}
		} finally {
			t.close();
		}
	}

	private static void responder(HttpExchange t, int codigo, String tipo, Object corpo) throws IOException {
		byte[] b = corpo instanceof byte[] ? (byte[]) corpo : corpo.toString().getBytes(StandardCharsets.UTF_8);
		t.getResponseHeaders().set("Content-Type", tipo);
		t.sendResponseHeaders(codigo, b.length);
		t.getResponseBody().write(b);
	}

	private static String catalogo(String arquivo) throws IOException {
		return new String(Files.readAllBytes(dados.resolve(arquivo)), StandardCharsets.UTF_8).replace("{base}", base);
	}

	private static synchronized byte[] png() throws IOException {
		if (png == null) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0xC9A96E));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
		}
		return png;
	}

	private static String direcoes(Map<String, String> q, boolean xml) throws IOException {
		// Only "LAT,LNG" is accepted here, so an address or place name, which the Directions API
		// resolves, gives INVALID_REQUEST.
		double[] o = ponto(q.get("origin")), d = ponto(q.get("destination"));
		if (o == null || d == null)
			return xml ? "<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>" : "{\"routes\":[],\"status\":\"INVALID_REQUEST\"}";
		// This is not a road route. For example, points 10 km apart give 13000 m and 1170 s, shown
		// as "13,0 km" and "20 min", whatever roads lie between.
		long metros = Math.round(distancia(o, d) * FATOR_ESTRADA), segundos = Math.round(metros / VELOCIDADE);
		String dist = metros >= 1000 ? String.format(PT_BR, "%.1f km", metros / 1000.0) : metros + " m";
		long min = Math.max(1, Math.round(segundos / 60.0));
		String tempo = min < 60 ? min + " min" : min / 60 + " h" + (min % 60 > 0 ? " " + min % 60 + " min" : "");
		// start_address is the address of the nearest catalogue store, not a geocoded place; if no
		// store has coordinates, it is "LAT,LNG".
		String endereco = enderecoMaisProximo(o);
		// The JSON form carries a single leg with no steps or polyline, unlike the Directions API.
		if (!xml) return "{\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"" + dist + "\",\"value\":" + metros
				+ "},\"duration\":{\"text\":\"" + tempo + "\",\"value\":" + segundos + "},\"start_address\":\""
				+ endereco.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"start_location\":{\"lat\":" + o[0] + ",\"lng\":" + o[1]
				+ "},\"end_location\":{\"lat\":" + d[0] + ",\"lng\":" + d[1] + "}}]}],\"status\":\"OK\"}";
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>OK</status><route><leg>");
		// The route is five equal straight steps along the line from origin to destination, not
		// the turns of a real route.
		for (int i = 0; i < PASSOS; i++) {
			double[] a = entre(o, d, (double) i / PASSOS), b = entre(o, d, (double) (i + 1) / PASSOS);
			x.append("<step><start_location>").append(local(a)).append("</start_location><end_location>").append(local(b)).append("</end_location></step>");
		}
		return x.append("<duration><value>").append(segundos).append("</value><text>").append(tempo).append("</text></duration><distance><value>")
				.append(metros).append("</value><text>").append(dist).append("</text></distance><start_address>")
				.append(endereco.replace("&", "&amp;").replace("<", "&lt;")).append("</start_address></leg></route></DirectionsResponse>").toString();
	}

	/** "Endereco, Numero - Bairro, Cidade - UF, Brasil" of the store with coordinates nearest to p. */
	private static String enderecoMaisProximo(double[] p) throws IOException {
		Map<String, String> melhor = null;
		double menor = Double.MAX_VALUE;
		Matcher m = OBJETO.matcher(catalogo("lojas.json"));
		while (m.find()) {
			Map<String, String> loja = new HashMap<String, String>();
			for (Matcher c = CAMPO.matcher(m.group()); c.find(); )
				loja.put(c.group(1), c.group(2) != null ? c.group(2).replaceAll("\\\\(.)", "$1") : c.group(3));
			double[] l = ponto(loja.get("Latitude") + "," + loja.get("Longitude"));
			if (l != null && l[0] != 0 && l[1] != 0 && distancia(p, l) < menor) { menor = distancia(p, l); melhor = loja; }
		}
		if (melhor == null) return p[0] + "," + p[1];
		return melhor.get("Endereco") + ", " + melhor.get("Numero") + " - " + melhor.get("Bairro") + ", " + melhor.get("Cidade")
				+ " - " + melhor.get("UF") + ", Brasil";
	}

	/** "LAT,LNG" as two numbers, or null when malformed. */
	private static double[] ponto(String s) {
		try {
			String[] p = s.split(",");
			double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
			return p.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] { lat, lng } : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Great-circle distance in metres. */
	private static double distancia(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static double[] entre(double[] a, double[] b, double f) {
		return new double[] { Math.round((a[0] + (b[0] - a[0]) * f) * 1e6) / 1e6, Math.round((a[1] + (b[1] - a[1]) * f) * 1e6) / 1e6 };
	}

	private static String local(double[] p) { return "<lat>" + p[0] + "</lat><lng>" + p[1] + "</lng>"; }

	private static Map<String, String> parametros(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null) for (String par : s.split("&")) {
			int i = par.indexOf('=');
			if (i > 0) m.put(decodificar(par.substring(0, i)), decodificar(par.substring(i + 1)));
		}
		return m;
	}

	private static String decodificar(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}
}
