/*
 * Builds an ACTION_SEND intent bound to a single package, typed as an image when a Uri is given
 * and as plain text otherwise.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a text and an image through WhatsApp.
 */
public class Zap {

	public static void share(Context context, String texto, Uri imagem) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.whatsapp");
		intent.putExtra(Intent.EXTRA_TEXT, texto);
		if (imagem != null) {
			intent.putExtra(Intent.EXTRA_STREAM, imagem);
			intent.setType("image/*");
		} else {
			intent.setType("text/plain");
		}
		// If that package is not installed, startActivity throws ActivityNotFoundException.
		context.startActivity(intent);
	}
}
