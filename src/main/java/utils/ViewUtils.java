/*
 * Reorders the top, right, bottom, left arguments into setMargins' left, top, right, bottom; the
 * cast fails for a view whose layout params have no margins.
 */
package utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

	/**
	 * Sets the view's margins; the last argument is the left margin.
	 */
	public static void marginUpadet(View view, int top, int right, int bottom, int left) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		view.setLayoutParams(params);
	}
}
