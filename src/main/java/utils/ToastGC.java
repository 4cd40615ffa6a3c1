/*
 * Shows a text in the given context as a short Toast.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

public class ToastGC {

	public static void makeText(Context context, String texto) {
		Toast.makeText(context, texto, Toast.LENGTH_SHORT).show();
	}
}
