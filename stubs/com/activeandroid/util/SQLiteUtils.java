// Stand-in for ActiveAndroid (not served by any registry), written for this app's calls.
package com.activeandroid.util;

import android.database.Cursor;

import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class SQLiteUtils {
	private SQLiteUtils() {}

	/** One model per row of any cursor (joins too: a repeated column name reads its first column). The cursor stays open. */
	public static <T extends Model> List<T> processCursor(Class<T> type, Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			Constructor<T> make = type.getDeclaredConstructor();
			make.setAccessible(true);
			if (cursor.moveToFirst()) {
				do {
					// Each row gets a new model here, with no cache lookup by id as in
					// ActiveAndroid.
					T model = make.newInstance();
					model.loadFromCursor(cursor);
					list.add(model);
				} while (cursor.moveToNext());
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return list;
	}
}
