/*
 * Fetches a directions response as XML and turns it into the route's points. getDocument builds
 * the request from two points and a travel mode, and getDirection reads the step elements of the
 * returned document through getLatLng.
 */
package utils;

import com.google.android.gms.maps.model.LatLng;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Driving directions as XML from the directions setting. Runs off the UI thread.
 */
public class GMapV2Direction {

	/**
	 * The directions document, or null when the request fails.
	 */
	public Document getDocument(LatLng start, LatLng end, String mode) {
		// Coordinates are appended with Java's default double formatting, e.g. origin=-23.5,-46.6,
		// and mode is appended without encoding.
		String url = App.APP.getString(R.string.url_direcoes) + "xml?origin=" + start.latitude + "," + start.longitude
				+ "&destination=" + end.latitude + "," + end.longitude + "&sensor=false&units=metric&mode=" + mode;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			in.close();
			return doc;
		} catch (Exception e) {
			// Any failure, from the connection through the parsing, returns null, so callers must
			// check the result before passing it to getDirection.
			return null;
		}
	}

	/**
	 * The route's points in order: each step's start, then the last step's end.
	 */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> pontos = new ArrayList<LatLng>();
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			pontos.add(getLatLng(step, "start_location"));
			// With n steps the list holds n+1 points, and with no steps it is empty.
			if (i == steps.getLength() - 1) {
				pontos.add(getLatLng(step, "end_location"));
			}
		}
		return pontos;
	}

	private LatLng getLatLng(Element step, String nome) {
		// Takes the first matching element and its first lat and lng; a missing element or
		// non-numeric text throws.
		Element local = (Element) step.getElementsByTagName(nome).item(0);
		double lat = Double.parseDouble(local.getElementsByTagName("lat").item(0).getTextContent());
		double lng = Double.parseDouble(local.getElementsByTagName("lng").item(0).getTextContent());
		return new LatLng(lat, lng);
	}
}
