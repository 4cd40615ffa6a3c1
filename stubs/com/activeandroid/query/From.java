// Stand-in for ActiveAndroid (not served by any registry), written for this app's calls.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

/** The body of a Select or Delete; clauses may come in any order, the SQL keeps the standard one. */
public final class From {
	private final Class<? extends Model> type;
	private final String select; // null for a Delete
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();
	private String groupBy, orderBy, limit;

	From(Class<? extends Model> type, String select) {
		this.type = type;
		this.select = select;
	}

	public From where(String clause, Object... args) {
		return and(clause, args);
	}

	/** Arguments bind as text: a Boolean as 1 or 0, a Model as its Id. */
	public From and(String clause, Object... args) {
		where.append(where.length() > 0 ? " AND (" : "(").append(clause).append(')');
		for (Object a : args) {
			this.args.add(a instanceof Boolean ? ((Boolean) a ? "1" : "0") : a instanceof Model ? String.valueOf(((Model) a).getId()) : String.valueOf(a));
		}
		return this;
	}

	public From groupBy(String groupBy) {
		this.groupBy = groupBy;
		return this;
	}

	public From orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public From limit(int limit) {
		this.limit = String.valueOf(limit);
		return this;
	}

	/** The rows as models; a Delete removes its rows and returns an empty list. */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		if (select == null) {
			ActiveAndroid.getDatabase().delete(ActiveAndroid.tableOf(type), where.length() > 0 ? where.toString() : null, argv());
			// ActiveAndroid's execute returns null for a Delete and notifies the content resolver.
			// Here the list is empty and nothing is notified.
			return new ArrayList<T>();
		}
		Cursor c = ActiveAndroid.getDatabase().rawQuery(sql(), argv());
		try {
			return SQLiteUtils.processCursor((Class<T>) type, c);
		} finally {
			c.close();
		}
	}

	/** The first row, or null. */
	public <T extends Model> T executeSingle() {
		limit = "1";
		List<T> list = execute();
		return list.isEmpty() ? null : list.get(0);
	}

	public int count() {
		Cursor c = ActiveAndroid.getDatabase().rawQuery("SELECT COUNT(*) FROM (" + sql() + ")", argv());
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private String sql() {
		return select + " FROM " + ActiveAndroid.tableOf(type)
				+ (where.length() > 0 ? " WHERE " + where : "")
				+ (groupBy != null ? " GROUP BY " + groupBy : "")
				+ (orderBy != null ? " ORDER BY " + orderBy : "")
				+ (limit != null ? " LIMIT " + limit : "");
	}

	private String[] argv() {
		return args.toArray(new String[args.size()]);
	}
}
