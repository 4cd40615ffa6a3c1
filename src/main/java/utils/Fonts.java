package utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class Fonts {
	/**
	 * Applies a font from the assets to a text view.
	 * 
	 * @param context
	 * @param nameFont
	 *            - asset path of the font file
	 * @param campo
	 * @param type
	 *            - android.graphics.Typeface.NORMAL, BOLD, ITALIC,
	 *            BOLD_ITALIC
	 */
	public static void addFont(Context context, String nameFont,
			TextView campo, int type) {
		// Any failure, such as a missing asset or a null view, is swallowed, and the view keeps
		// its current typeface.
		try {
			Typeface myTypeface = Typeface.createFromAsset(
					context.getAssets(), nameFont);

			campo.setTypeface(myTypeface, type);

		} catch (Exception e) {

		}
	}
}
