/*
 * Static JSON readers that return the typed value for a key, or a default of "", false, 0 or 0.0
 * whenever the lookup throws, for example when the key is missing or can't be converted.
 */
package model;

import com.activeandroid.Model;

import org.json.JSONObject;

public class Data extends Model {

	
	static String isNullString(JSONObject j, String value){
		String s = "";
		try { s = j.getString(value); } catch (Exception e) {}
		return s;
	}
	
	
	static Boolean isNullBool(JSONObject j, String value){
		Boolean b;
		try { b = j.getBoolean(value); } catch (Exception e) { b = false; }
		return b;
	}
	
	
	static int isNullInt(JSONObject j, String value){
		int i = 0;
		try { i = j.getInt(value); } catch (Exception e) { }
		return i;
	}
	
	static double isNullDouble(JSONObject j, String value){
		double d = 0;
		try { d = j.getDouble(value); } catch (Exception e) {}
		return d;
	}
	
	
}
