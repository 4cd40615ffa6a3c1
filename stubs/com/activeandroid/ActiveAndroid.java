// Stand-in for ActiveAndroid (not served by any registry), written for this app's calls.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the database; tables are made from the manifest's AA_MODELS, or on first use. */
public final class ActiveAndroid {
	private static final Set<Class<?>> READY = Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());
	private static SQLiteDatabase db;

	private ActiveAndroid() {}

	/** Opens the database named by meta-data AA_DB_NAME and creates the tables listed in AA_MODELS. */
	public static void initialize(Context context) {
		Bundle meta = null;
		try {
			meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (meta == null) meta = new Bundle();
		if (db != null && db.isOpen()) db.close();
		READY.clear();
		// ActiveAndroid also reads AA_DB_VERSION and runs migration scripts, and without AA_MODELS
		// it scans the app's classes for models. This stub does neither, and creates a missing
		// table only on a model's first use.
		db = context.openOrCreateDatabase(meta.getString("AA_DB_NAME", "Application.db"), Context.MODE_PRIVATE, null);
		for (String name : meta.getString("AA_MODELS", "").split(",")) {
			if (name.trim().length() == 0) continue;
			try {
				tableOf(Class.forName(name.trim()).asSubclass(Model.class));
			} catch (Exception e) {
				Log.w("ActiveAndroid", "not a model: " + name, e);
			}
		}
	}

	public static SQLiteDatabase getDatabase() {
		return db;
	}

	public static void beginTransaction() {
		db.beginTransaction();
	}

	public static void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public static void endTransaction() {
		db.endTransaction();
		READY.clear(); // a rolled-back CREATE TABLE must be run again
	}

	/** Internal (used by Model and the queries): the table of a model class, created if missing. */
	public static String tableOf(Class<? extends Model> type) {
		Table t = type.getAnnotation(Table.class);
		String name = t != null ? t.name() : type.getSimpleName();
		if (!READY.contains(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : Model.columns(type)) sql.append(", ").append(Model.column(f)).append(' ').append(Model.sqlType(f.getType()));
			db.execSQL(sql.append(')').toString());
			READY.add(type);
		}
		return name;
	}
}
