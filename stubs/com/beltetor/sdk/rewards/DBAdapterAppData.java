// Stand-in for the rewards SDK's app data store: SQLite tables of app records and of download arguments.
package com.beltetor.sdk.rewards;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DBAdapterAppData extends SQLiteOpenHelper {
	private final SQLiteDatabase database;

	public DBAdapterAppData(final Context context) {
		super(context, "RewardsAppDataDB", null, 1);
		this.database = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS appData (packageName TEXT PRIMARY KEY, versionCode INTEGER, "
				+ "versionName TEXT, status TEXT NOT NULL, timeStamp INTEGER NOT NULL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS downloadArgs (packageName TEXT PRIMARY KEY, args TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS appData");
		db.execSQL("DROP TABLE IF EXISTS downloadArgs");
		onCreate(db);
	}

	/**
	 * Inserts the app's record or replaces the one stored for its package.
	 */
	public final void appDataUpsert(final AppData appData) {
		ContentValues values = new ContentValues();
		values.put("packageName", appData.getPackageName());
		values.put("versionCode", appData.getVersionCode());
		values.put("versionName", appData.getVersionName());
		values.put("status", appData.getStatus().name());
		values.put("timeStamp", System.currentTimeMillis());
		database.insertWithOnConflict("appData", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Stores the download arguments (a query string, name=value joined by '&') for a package or app id.
	 */
	public final void downloadArgsUpsert(final String packageName, final String downloadArgs) {
		ContentValues values = new ContentValues();
		values.put("packageName", packageName);
		values.put("args", downloadArgs);
		database.insertWithOnConflict("downloadArgs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns the stored download arguments of the package as decoded name -> value, empty when none.
	 */
	public final Map<String, String> downloadArgsLoadMap(final String packageName) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		Cursor c = database.query("downloadArgs", new String[] { "args" }, "packageName = ?",
				new String[] { packageName }, null, null, null);
		try {
			if (c.moveToFirst()) {
				for (String pair : c.getString(0).split("&")) {
					if (pair.length() == 0) {
						continue;
					}
					int eq = pair.indexOf('=');
					String key = (eq < 0) ? pair : pair.substring(0, eq);
					String value = (eq < 0) ? "" : pair.substring(eq + 1);
					try {
						result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		} finally {
			c.close();
		}
		return result;
	}

	@Override
	public void close() {
		super.close();
		database.close();
	}
}
