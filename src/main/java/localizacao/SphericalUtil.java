/*
 * Haversine great-circle distance on a sphere of radius RAIO_TERRA metres.
 */
package localizacao;

import com.google.android.gms.maps.model.LatLng;

public class SphericalUtil {

	private static final double RAIO_TERRA = 6371009;

	/**
	 * Great-circle distance in metres.
	 */
	public static double computeDistanceBetween(LatLng de, LatLng para) {
		double lat1 = Math.toRadians(de.latitude), lat2 = Math.toRadians(para.latitude);
		double dLat = lat2 - lat1, dLng = Math.toRadians(para.longitude - de.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Points one degree of longitude apart on the equator give asin(sqrt(a)) ≈ 0.00873, so the
		// result is about 2 × 6371009 × 0.00873 ≈ 111195 m.
		return 2 * RAIO_TERRA * Math.asin(Math.sqrt(a));
	}
}
