// Stand-in for ActiveAndroid (not served by any registry), written for this app's calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Delete().from(Model class).where(...).execute() */
public final class Delete {
	public From from(Class<? extends Model> table) {
		return new From(table, null);
	}
}
