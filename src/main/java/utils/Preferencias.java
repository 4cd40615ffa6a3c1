/*
 * Thin wrapper over the private SharedPreferences file named catalogo.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, stored as strings.
 */
public class Preferencias {

	SharedPreferences preferences;

	public Preferencias(Context context) {
		preferences = context.getSharedPreferences("catalogo", Context.MODE_PRIVATE);
	}

	/**
	 * True once the key has been stored.
	 */
	public boolean isValidationPreferences(String key) {
		// Only the key's presence is checked, whatever value was stored under it.
		return preferences.contains(key);
	}

	public void addCommitPreferences(String key, String value) {
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		preferences.edit().putString(key, value).commit();
	}
}
