// Stand-in for the billing SDK's tariff store (the server's data is not available here): keeps in SQLite only what the server update or a test hands it.
package com.belvaren.sdk.monetization.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvaren.sdk.monetization.PaymentOptions;

public final class TariffDatabase extends SQLiteOpenHelper {

	public TariffDatabase(Context context) {
		super(context, "monetization_tariffs.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tariffs (_id INTEGER PRIMARY KEY AUTOINCREMENT, prefix TEXT, amount INTEGER, currency TEXT, service_number TEXT)");
		db.execSQL("CREATE TABLE currencies (name TEXT, value REAL, destination TEXT, destination_value REAL)");
		db.execSQL("CREATE TABLE network (mnc TEXT, mcc TEXT, updated INTEGER)");
		db.execSQL("CREATE TABLE transactions (uuid TEXT PRIMARY KEY, meta_info TEXT, receipt TEXT, confirmed INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public final void addTariff(String prefix, int amount, String currency, String serviceNumber) {
		ContentValues values = new ContentValues();
		values.put("prefix", prefix);
		values.put("amount", amount);
		values.put("currency", currency);
		values.put("service_number", serviceNumber);
		getWritableDatabase().insert("tariffs", null, values);
	}

	public final void clearTariffs() {
		getWritableDatabase().delete("tariffs", null, null);
	}

	public final void addCurrency(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		getWritableDatabase().insert("currencies", null, values);
	}

	public final void addCurrencyRate(String source, double sourceValue, String destination, double destinationValue) {
		ContentValues values = new ContentValues();
		values.put("name", source);
		values.put("value", sourceValue);
		values.put("destination", destination);
		values.put("destination_value", destinationValue);
		getWritableDatabase().insert("currencies", null, values);
	}

	public final void clearCurrencies() {
		getWritableDatabase().delete("currencies", null, null);
	}

	/** Records the network the stored data was loaded for, and when. */
	public final void setNetworkCodes(String mnc, String mcc) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("network", null, null);
		ContentValues values = new ContentValues();
		values.put("mnc", mnc);
		values.put("mcc", mcc);
		values.put("updated", System.currentTimeMillis());
		db.insert("network", null, values);
	}

	/** True unless data for this network was loaded within the last given hours. */
	public final boolean isUpdateRequired(int hours, String mnc, String mcc) {
		Cursor c = getReadableDatabase().query("network", null, "mnc = ? AND mcc = ? AND updated > ?",
				new String[] { mnc, mcc, String.valueOf(System.currentTimeMillis() - hours * 3600000L) }, null, null, null);
		try {
			return c.getCount() == 0;
		} finally {
			c.close();
		}
	}

	public final void addTransaction(String uuid, String metaInfo, String receipt) {
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("meta_info", metaInfo);
		values.put("receipt", receipt);
		getWritableDatabase().insert("transactions", null, values);
	}

	public final void confirmTransaction(String uuid) {
		ContentValues values = new ContentValues();
		values.put("confirmed", 1);
		getWritableDatabase().update("transactions", values, "uuid = ?", new String[] { uuid });
	}

	/**
	 * The stored tariff in the given currency whose amount lies in [minAmount, maxAmount], nearest to amount;
	 * null when none fits.
	 */
	public final PaymentOptions query(String currency, Integer amount, Integer minAmount, Integer maxAmount) {
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM tariffs WHERE currency = ? AND amount BETWEEN ? AND ?"
				+ " ORDER BY abs(amount - ?) LIMIT 1", new String[] { String.valueOf(currency), String.valueOf(minAmount),
				String.valueOf(maxAmount), String.valueOf(amount) });
		try {
			if (!c.moveToFirst())
				return null;
			PaymentOptions options = new PaymentOptions();
			options.setTariffId(c.getInt(c.getColumnIndexOrThrow("_id")));
			options.setPrice(c.getString(c.getColumnIndexOrThrow("amount")));
			options.setCurrencyCode(c.getString(c.getColumnIndexOrThrow("currency")));
			options.setDescription(c.getString(c.getColumnIndexOrThrow("prefix")));
			return options;
		} finally {
			c.close();
		}
	}

	/** The service number and text prefix of a stored tariff, or null. */
	public final String[] getTariff(Integer tariffId) {
		Cursor c = getReadableDatabase().query("tariffs", new String[] { "service_number", "prefix" }, "_id = ?",
				new String[] { String.valueOf(tariffId) }, null, null, null);
		try {
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		} finally {
			c.close();
		}
	}

	public final void closeDatabase() {
		close();
	}
}
