package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * Stand-in for ActiveAndroid's entry point. initialize opens the app's SQLite database, named by
 * the manifest meta-data AA_DB_NAME, and creates a table for each Model class listed (comma
 * separated) in AA_MODELS. The transaction calls go straight to that database.
 */
public final class ActiveAndroid {

	private static SQLiteDatabase sDatabase;

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		dispose();
		Bundle meta;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		sDatabase = context.openOrCreateDatabase(meta.getString("AA_DB_NAME"), Context.MODE_PRIVATE, null);
		for (String name : meta.getString("AA_MODELS").split(",")) {
			try {
				Class<?> type = Class.forName(name.trim(), false, context.getClassLoader());
				sDatabase.execSQL(TableInfo.of(type).getCreateSql());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("AA_MODELS names a missing class: " + name, e);
			}
		}
	}

	public static synchronized void dispose() {
		if (sDatabase != null) {
			sDatabase.close();
			sDatabase = null;
		}
	}

	/**
	 * The open database; initialize must have run.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (sDatabase == null) {
			throw new IllegalStateException("ActiveAndroid.initialize has not run");
		}
		return sDatabase;
	}

	public static void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		getDatabase().endTransaction();
	}
}
