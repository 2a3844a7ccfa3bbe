// Stand-in for the billing SDK's transaction log store: keeps log entries in SQLite until they are sent.
package com.belvaren.sdk.monetization.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public final class LogDatabase extends SQLiteOpenHelper {

	public LogDatabase(Context context) {
		super(context, "monetization_logs.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, payment_method TEXT, type TEXT, text TEXT, finished INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public final void addLog(String paymentMethod, String type, String text, boolean finished) {
		ContentValues values = new ContentValues();
		values.put("payment_method", paymentMethod);
		values.put("type", type);
		values.put("text", text);
		values.put("finished", finished ? 1 : 0);
		getWritableDatabase().insert("logs", null, values);
	}

	/** Every stored entry, by id, as one line of text. */
	public final Map<Long, String> getLogs() {
		Map<Long, String> logs = new HashMap<Long, String>();
		Cursor c = getReadableDatabase().query("logs", null, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				logs.put(c.getLong(0), c.getString(1) + ";" + c.getString(2) + ";" + c.getString(3) + ";" + c.getInt(4));
			}
		} finally {
			c.close();
		}
		return logs;
	}

	public final void deleteLog(long id) {
		getWritableDatabase().delete("logs", "_id = ?", new String[] { String.valueOf(id) });
	}
}
