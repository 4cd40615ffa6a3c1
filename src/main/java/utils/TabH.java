/*
 * A FragmentTabHost that adds only the single-argument Context constructor.
 */
package utils;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;

public class TabH extends FragmentTabHost {

	public TabH(Context context) {
		super(context);
	}

}
