// Stand-in for ActiveAndroid (not served by any registry), written for this app's calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Select()[.distinct()].from(Model class)... */
public final class Select {
	private boolean distinct;

	public Select distinct() {
		distinct = true;
		return this;
	}

	public From from(Class<? extends Model> table) {
		return new From(table, distinct ? "SELECT DISTINCT *" : "SELECT *");
	}
}
