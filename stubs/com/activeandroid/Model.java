// Stand-in for ActiveAndroid (not served by any registry), written for this app's calls.
package com.activeandroid;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One row of its class's table; the key column is "Id". */
public abstract class Model {
	private static final Map<Class<?>, List<Field>> COLUMNS = new ConcurrentHashMap<Class<?>, List<Field>>();

	private Long mId;

	public final Long getId() {
		return mId;
	}

	/** Inserts when new, else updates the row with this Id; returns the Id. */
	public final Long save() {
		List<Field> cols = columns(getClass());
		StringBuilder names = new StringBuilder(), marks = new StringBuilder();
		for (Field f : cols) {
			names.append(names.length() > 0 ? ", " : "").append(column(f)).append(mId == null ? "" : " = ?");
			marks.append(marks.length() > 0 ? ", ?" : "?");
		}
		String table = ActiveAndroid.tableOf(getClass());
		SQLiteStatement st = ActiveAndroid.getDatabase().compileStatement(mId == null
				? "INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")"
				: "UPDATE " + table + " SET " + names + " WHERE Id = " + mId);
		try {
			for (int i = 0; i < cols.size(); i++) {
				Object v = cols.get(i).get(this);
				// Boolean binds as 1/0 (DatabaseUtils), a Date as millis, a Model as its Id
				if (v instanceof Date) v = ((Date) v).getTime();
				else if (v instanceof Model) v = ((Model) v).mId;
				DatabaseUtils.bindObjectToProgram(st, i + 1, v);
			}
			// ActiveAndroid also updates its entity cache and notifies the content resolver after
			// a save. This stub does neither.
			if (mId == null) mId = st.executeInsert();
			else st.executeUpdateDelete();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			st.close();
		}
		return mId;
	}

	public final void delete() {
		ActiveAndroid.getDatabase().delete(ActiveAndroid.tableOf(getClass()), "Id = ?", new String[] { String.valueOf(mId) });
	}

	/** Fills this model from the cursor's current row; a repeated column name reads its first column. */
	@SuppressWarnings("unchecked")
	public final void loadFromCursor(Cursor c) {
		Map<String, Integer> idx = new HashMap<String, Integer>();
		String[] names = c.getColumnNames();
		for (int i = names.length - 1; i >= 0; i--) idx.put(names[i].toLowerCase(Locale.ROOT), i);
		Integer i = idx.get("id");
		mId = i == null || c.isNull(i) ? null : c.getLong(i);
		try {
			for (Field f : columns(getClass())) {
				i = idx.get(column(f).toLowerCase(Locale.ROOT));
				if (i == null) continue;
				Class<?> t = f.getType();
				if (c.isNull(i)) {
					if (!t.isPrimitive()) f.set(this, null);
					continue;
				}
				Object v;
				if (t == String.class) v = c.getString(i);
				else if (t == int.class || t == Integer.class) v = c.getInt(i);
				else if (t == long.class || t == Long.class) v = c.getLong(i);
				else if (t == boolean.class || t == Boolean.class) v = c.getInt(i) != 0;
				else if (t == double.class || t == Double.class) v = c.getDouble(i);
				else if (t == float.class || t == Float.class) v = c.getFloat(i);
				else if (t == Date.class) v = new Date(c.getLong(i));
				else if (Model.class.isAssignableFrom(t)) v = new Select().from((Class<? extends Model>) t).where("Id = ?", c.getLong(i)).executeSingle();
				else continue;
				f.set(this, v);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** The @Column fields of a class and of its superclasses below Model. */
	static List<Field> columns(Class<?> type) {
		List<Field> list = COLUMNS.get(type);
		if (list == null) {
			list = new ArrayList<Field>();
			for (Class<?> c = type; c != Model.class && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.isAnnotationPresent(Column.class)) {
						f.setAccessible(true);
						list.add(f);
					}
				}
			}
			COLUMNS.put(type, list);
		}
		return list;
	}

	static String column(Field f) {
		String name = f.getAnnotation(Column.class).name();
		return name.length() > 0 ? name : f.getName();
	}

	static String sqlType(Class<?> t) {
		if (t == String.class) return "TEXT";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
		return "INTEGER"; // whole numbers, booleans, dates (millis), Model ids
	}
}
