/*
 * Keeps location records from a JSON array in the "Local" table and later adds road distance and
 * travel time measured from the device. onPopule saves each element through onSave on a fresh
 * instance inside one transaction and reports through CALL. run walks the stored rows by index and
 * requests distance info for each row with coordinates. It recurses from that callback, so rows
 * are handled one at a time. The rounding and distance helpers read no fields.
 */
package model;

import android.location.Location;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.android.gms.maps.model.LatLng;
import com.racco.catalogo.App;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import localizacao.GpsCurrent;
import localizacao.SphericalUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "Local")
public class DataLocal extends Data {

	public static String TAG = "DataLocal.JAVA";
	/**
	 * Receives erro() when onSave fails; onPopule sets it on each instance before calling onSave.
	 */
	CALL CALL;

	@Column(name = "Bairro")
	public String Bairro;
	@Column(name = "CEP")
	public String CEP;
	@Column(name = "Cidade")
	public String Cidade;
	@Column(name = "Codigo")
	public int Codigo;
	@Column(name = "Complemento")
	public String Complemento;
	@Column(name = "Email")
	public String Email;
	@Column(name = "Endereco")
	public String Endereco;
	@Column(name = "FoneCelular")
	public String FoneCelular;
	@Column(name = "FoneComercial")
	public String FoneComercial;
	@Column(name = "FoneResidencial")
	public String FoneResidencial;
	@Column(name = "Nome")
	public String Nome;
	@Column(name = "NomeBR")
	public String NomeBR;
	@Column(name = "Numero")
	public String Numero;
	@Column(name = "Ordem")
	public int Ordem;
	@Column(name = "RequestDate")
	public String RequestDate;
	@Column(name = "Status")
	public int Status;
	@Column(name = "Timezone")
	public String Timezone;
	@Column(name = "UF")
	public String UF;
	@Column(name = "Latitude")
	public Double Latitude;
	@Column(name = "Longitude")
	public Double Longitude;
	public boolean entrou = false;
	@Column(name = "Distancia")
	public Double Distancia;
	@Column(name = "DistanciaUnidade")
	public String DistanciaUnidade;
	@Column(name = "Tempo")
	public String Tempo;

	/**
	 * Upsert keyed by Codigo: an existing row with the same Codigo is deleted, the JSON values are
	 * copied into this instance and it is saved as a new row. Absent keys become "", 0 or 0.0.
	 */
	public void onSave(JSONObject json) {
		
		
		try {
			
			
			Codigo = Data.isNullInt(json, "Codigo");
			
			
			
			DataLocal delete = new Select().from(DataLocal.class).where("Codigo = ?", Codigo).executeSingle();
			
			if(delete != null){
				delete.delete();
			}
			
			
			RequestDate = Data.isNullString(json, "RequestDate");
			Timezone = Data.isNullString(json, "Timezone");
			Codigo = Data.isNullInt(json, "Codigo");
			Nome = Data.isNullString(json, "Nome");
			NomeBR = Data.isNullString(json, "NomeBR");
			Email = Data.isNullString(json, "Email");
			FoneCelular = Data.isNullString(json, "FoneCelular");
			FoneComercial = Data.isNullString(json, "FoneComercial");
			FoneResidencial = Data.isNullString(json, "FoneResidencial");
			Endereco = Data.isNullString(json, "Endereco");
			Numero = Data.isNullString(json, "Numero");
			Complemento = Data.isNullString(json, "Complemento");
			Bairro = Data.isNullString(json, "Bairro");
			Cidade = Data.isNullString(json, "Cidade");
			UF = Data.isNullString(json, "UF");
			CEP = Data.isNullString(json, "CEP");
			// Missing coordinates are stored as 0.0, which run treats as having no location.
			Latitude = Data.isNullDouble(json, "Latitude");
			Longitude = Data.isNullDouble(json, "Longitude");
			Status = Data.isNullInt(json, "Status");
			
			save();
		} catch (Exception e) {
			Log.e(TAG + " Exception", e.getMessage());
			// The exception is logged and reported but not rethrown, so onPopule moves on to the
			// next element and still commits.
			CALL.erro();
		}

		
	}


	public void onPopule(JSONArray array, CALL call) {

		CALL = call;
		
		ActiveAndroid.beginTransaction();

		try {

			for (int i = 0; i < array.length(); i++) {

				JSONObject json = array.getJSONObject(i);
				
				DataLocal dataLocal = new DataLocal();
				dataLocal.CALL = call;
				dataLocal.onSave(json);
			}

			// Reached only if every getJSONObject call succeeded; otherwise endTransaction rolls
			// back all rows saved in this call.
			ActiveAndroid.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e(TAG + " Exception", e.getMessage());
			call.erro();
		} finally {
			ActiveAndroid.endTransaction();
			// Runs from finally, so onComplete follows erro() on failure as well as on success,
			// and the "time" preference is written either way.
			call.onComplete();
			
			App.APP.pref.addCommitPreferences("time",  "OK");
			Log.e("TOTAL LOCAL", String.valueOf(new Select().from(DataLocal.class).count()));
		
		}

	}

	public static boolean isSize(){

		if(new Select().from(DataLocal.class).count() > 0)
			return true;
		else
			return false;
	}

	
	
	
	//TEMPO E DISTANCIA
	private DataLocal dataCurrent;
	public String distanciaSTR = "...";
	/**
	 * Index of the next row for run; it only grows, so once it reaches the row count, run on this
	 * instance just logs and stops.
	 */
	private int current = 0;
	
	/**
	 * Handles the row at index current, then advances: rows without usable coordinates are skipped
	 * at once, others advance from inside the distance callback after its result is saved.
	 */
	public void run() {
		
		if(current >= new Select().from(DataLocal.class).count()){
			
			Log.e("FINAL", "FINAL");
			
		}else{
			
			dataCurrent = (DataLocal) new Select().from(DataLocal.class).execute().get(current);
			
			
			if(dataCurrent.Latitude == null || dataCurrent.Longitude == null)
			{
				current++;
				run();
			}
			else
			{
				// Zero in either coordinate counts as missing, matching what onSave stores for
				// absent values.
				if(dataCurrent.Latitude == 0 || dataCurrent.Longitude == 0)
				{
					current++;
					run();
				}
				else
				{
					final LatLng meuLocal = new LatLng(App.APP.GPS.location.getLatitude(), App.APP.GPS.location.getLongitude());
					final LatLng lugar = new LatLng(dataCurrent.Latitude, dataCurrent.Longitude);



					GpsCurrent.getDistanceInfo(meuLocal, lugar, new GpsCurrent.CALL() {

						
						
						@Override
						public void onComplete(String distancia, String time, String cidade) {
							
							
							// An empty distance or time skips the row without changing it.
							if(distancia.equals("") || time.equals("")){
								current++;
								run();
							}else{
								// The distance text splits on a space into number and unit, with a
								// decimal comma turned into a point: "12,5 km" gives 12.5 and
								// "km".
								dataCurrent.Distancia = Double.parseDouble( distancia.split(" ")[0].replace(",", ".") );
								dataCurrent.DistanciaUnidade = distancia.split(" ")[1];
								dataCurrent.Tempo = time;
								
								dataCurrent.save();
								
								
								double distance = round(SphericalUtil.computeDistanceBetween(meuLocal, lugar),2);
								Log.e("Distancia", formatNumber(distance));
								Log.e("Distancia Unidade", dataCurrent.DistanciaUnidade);
								Log.e("Time", dataCurrent.Tempo);
								Log.e("---", "---");
								
								
								current++;
								run();
							}
		

						}
					});
				}
			}
		}
		
	}
	
	
	/**
	 * Half-up rounding to two decimals through the decimal string of val, so 2.675 gives 2.68; a
	 * null val throws.
	 */
	public Double round2(Double val) {
	    BigDecimal bigDecimal = new BigDecimal(val.toString());
	    bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
	    return bigDecimal.doubleValue();
	}

	/**
	 * Scales, rounds to a long and scales back: round(3.14159, 2) is 314.159 → 314 → 3.14.
	 * Negative places throw.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp / factor;
	}
	
	
	/**
	 * Chooses a unit for a metre value: below 1 it scales to mm, above 1000 to km, e.g. 1534.2
	 * gives "1.534km"; from 1 to 1000 it stays in m.
	 */
	private String formatNumber(double distance) {
	    String unit = "m";
	    if (distance < 1) {
	        distance *= 1000;
	        unit = "mm";
	    } else if (distance > 1000) {
	        distance /= 1000;
	        unit = "km";
	    }

	    return String.format("%4.3f%s", distance, unit);
	}
	
	
	/**
	 * Up to 1000 m it returns text such as "850.5 M"; above that it returns whole kilometres with
	 * no unit, so 2400 m gives "2.0", because Math.round yields an int that is stored back in the
	 * float.
	 */
	public String getDistance(LatLng my_latlong, LatLng frnd_latlong) {
	    Location l1 = new Location("One");
	    l1.setLatitude(my_latlong.latitude);
	    l1.setLongitude(my_latlong.longitude);

	    Location l2 = new Location("Two");
	    l2.setLatitude(frnd_latlong.latitude);
	    l2.setLongitude(frnd_latlong.longitude);

	    float distance = l1.distanceTo(l2);
	    String dist = distance + " M";

	    if (distance > 1000.0f) {
	        distance = distance / 1000.0f;
	        distance =  Math.round(distance);
	        dist = String.valueOf(distance);

	    }

	    return dist;
	}
	
	
	/**
	 * Haversine distance on a sphere of radius 6371 km, formatted by DecimalFormat as a whole
	 * number of kilometres in text.
	 */
	public String CalculationByDistance(LatLng StartP, LatLng EndP) {
		int Radius=6371;//radius of earth in Km
		double lat1 = StartP.latitude;
		double lat2 = EndP.latitude;
		double lon1 = StartP.longitude;
		double lon2 = EndP.longitude;
		double dLat = Math.toRadians(lat2-lat1);
		double dLon = Math.toRadians(lon2-lon1);
		double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
		Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
		Math.sin(dLon/2) * Math.sin(dLon/2);
		double c = 2 * Math.asin(Math.sqrt(a));
		double valueResult= Radius*c;
		double km=valueResult/1;
		DecimalFormat newFormat = new DecimalFormat("####");
		int kmInDec =  Integer.valueOf(newFormat.format(km));
		String newDate = String.valueOf(kmInDec);
		return newDate;
	}

	public interface CALL {
		public void onComplete();
		public void erro();
	}
	
	
}
