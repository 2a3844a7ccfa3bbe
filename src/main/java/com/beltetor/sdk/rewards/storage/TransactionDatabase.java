package com.beltetor.sdk.rewards.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Built on the Android SQLiteOpenHelper, TransactionDatabase helps manage
 * access to a local database on the device which will contain all of the
 * transaction records.
 * 
 */
public class TransactionDatabase extends SQLiteOpenHelper {
	private static final String countTransactionsQuery = String.format(
			"SELECT count(*) FROM %1$s", "transactionData");
	private static final String countPackagesQuery = String.format(
			"SELECT count(*) FROM %1$s", "packageNameData");
	private static final String sumCoinsQuery = String.format(
			"SELECT sum(coinDelta) FROM %1$s",
			"transactionData");
	private static final String transactionExistsQuery = String.format(
			"SELECT count(*) FROM %1$s WHERE transactionID = ?",
			"transactionData");
	private static final String packageExistsQuery = String.format(
			"SELECT count(*) FROM %1$s WHERE packageName = ?",
			"packageNameData");
	private static final String[] tableNames = new String[] {
			"transactionData",
			"packageNameData" };
	private static final String[] createStatements = new String[] {
			"CREATE TABLE IF NOT EXISTS "
					+ "transactionData" + " ("
					+ "transactionID CHARACTER(36) PRIMARY KEY, "
					+ "sourceTimeStamp INTEGER NOT NULL, "
					+ "sourcePackageName TEXT NOT NULL, "
					+ "transactionType VARCHAR(10) NOT NULL, "
					+ "coinDelta INTEGER NOT NULL, "
					+ "packageNameOrProductID TEXT NOT NULL, "
					+ "logged TINYINT NOT NULL DEFAULT 0); ",
			"CREATE INDEX index_sourceTimeStamp"
					+ " ON "
					+ "transactionData"
					+ " (sourceTimeStamp); ",
			"CREATE INDEX index_sourcePackageName" + " ON "
					+ "transactionData"
					+ " (sourcePackageName);",
			"CREATE TABLE IF NOT EXISTS " + "packageNameData"
					+ " (" + "packageName TEXT NOT NULL PRIMARY KEY, "
					+ "timeStamp INTEGER NOT NULL " + "); " };
	private SQLiteDatabase database = null;

	/**
	 * Creates an instance of TransactionDatabase in the specified context
	 * 
	 * @param context
	 *            context in which the database is to be created
	 */
	public TransactionDatabase(final Context context) {
		super(context, "GetJarRewardsDB", null, 1);

		boolean success = false;
		int tries = 0;

		// Opening the database may fail; retry a few times before giving up.
		while (!success) {
			try {
				database = getWritableDatabase();
				success = true;
			} catch (SQLiteException sqe) {
				tries++;
				if (tries > 10) {
					throw sqe;
				} else {
					Log.d("GetJar SDK",
							"Opening DB failed, trying again...", sqe);
					success = false;
					try {
						Thread.sleep(4000);
					} catch (InterruptedException ie) {
						// absorb, if any
					}
				}
			}
		}
	}

	/**
	 * Checks to see if a particular transaction already exists in the database
	 * 
	 * @param transactionID
	 *            the GUID to use for key to identify the transaction
	 * @return true if the transaction resides in the database, otherwise false
	 */
	private boolean transactionExists(String transactionID) {
		Cursor c = null;
		int value = 0;
		boolean result = false;

		if ((null == transactionID) || (0 >= transactionID.length())) {
			throw new IllegalArgumentException(
					"'transactionID' can not be null or empty");
		}

		c = database.rawQuery(transactionExistsQuery,
				new String[] { transactionID });
		try {
			c.moveToFirst();
			value = c.getInt(0);
		} finally {
			try {
				c.close();
			} catch (Throwable swallow_t) {
			}
		}
		if (value > 0) {
			result = true;
		}

		return (result);
	}

	/**
	 * Checks to see if a particular package name is part of the list of app
	 * package names already stored in the local database
	 * 
	 * @param packageName
	 * @return true if the package is found in the database, otherwise false
	 */
	private boolean packageExists(String packageName) {
		Cursor c = null;
		int value = 0;
		boolean result = false;

		if ((null == packageName) || (0 >= packageName.length())) {
			throw new IllegalArgumentException(
					"'packageName' can not be null or empty");
		}

		c = database.rawQuery(packageExistsQuery,
				new String[] { packageName });
		try {
			c.moveToFirst();
			value = c.getInt(0);
		} finally {
			try {
				c.close();
			} catch (Throwable swallow_t) {
			}
		}
		if (value > 0) {
			result = true;
		}

		return result;
	}

	/**
	 * Returns the number of transactions currently in the database. The method
	 * does not provide any threading or database locking controls, the caller
	 * is responsible for such actions as necessary.
	 * 
	 * @return the number of transactions in the database
	 */
	private int countTransactions() {
		Cursor c = null;

		c = database.rawQuery(countTransactionsQuery, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			try {
				c.close();
			} catch (Throwable swallow_t) {
			}
		}
	}

	/**
	 * Returns the number of package names currently in the database. The method
	 * does not provide threading or database locking controls, the caller is
	 * responsible for such actions as necessary.
	 * 
	 * @return the number of package names in the database
	 */
	private int countPackages() {
		Cursor c = null;

		c = database.rawQuery(countPackagesQuery, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			try {
				c.close();
			} catch (Throwable swallow_t) {
			}
		}
	}

	/**
	 * Returns a list of all transactions stored in the local database. The
	 * method does not provide threading or database locking controls, the
	 * caller is responsible for such actions as necessary.
	 * 
	 * @return list of all transactions in the database
	 */
	public final List<TransactionRecord> getTransactions() {
		List<TransactionRecord> output = new ArrayList<TransactionRecord>();
		Cursor c = null;

		c = database.query("transactionData", null, null,
				null, null, null, "sourceTimeStamp DESC");
		try {
			while (c.moveToNext()) {
				output.add(new TransactionRecord(UUID.fromString(c.getString(0)), c
						.getLong(1), c.getString(2), TransactionType.valueOf(c
						.getString(3)), c.getInt(4), c.getString(5), (c
						.getInt(6) == 1) ? true : false));
			}
		} finally {
			try {
				c.close();
			} catch (Throwable swallow_t) {
			}
		}
		return (output);
	}

	/**
	 * Returns a list of all unlogged transactions stored in the local database.
	 * The method does not provide threading or database locking controls, the
	 * caller is responsible for such actions as necessary.
	 * 
	 * @param hostingPackageName
	 *            the package name of the application which hosted these
	 *            transactions
	 * @return list of all unlogged transactions in the database
	 */
	public final List<TransactionRecord> getUnloggedTransactions(
			String hostingPackageName) {
		List<TransactionRecord> output = new ArrayList<TransactionRecord>();
		Cursor c = null;

		if ((null == hostingPackageName) || (0 >= hostingPackageName.length())) {
			throw new IllegalArgumentException(
					"'packageName' can not be null or empty");
		}

		c = database.query("transactionData", null,
				"logged=0 AND sourcePackageName=?",
				new String[] { hostingPackageName }, null, null,
				"sourceTimeStamp DESC");
		try {
			while (c.moveToNext()) {
				output.add(new TransactionRecord(UUID.fromString(c.getString(0)), c
						.getLong(1), c.getString(2), TransactionType.valueOf(c
						.getString(3)), c.getInt(4), c.getString(5), (c
						.getInt(6) == 1) ? true : false));
			}
		} finally {
			try {
				c.close();
			} catch (Throwable swallow_t) {
			}
		}

		return (output);
	}

	/**
	 * Once 500 or more transactions are stored, replaces all but the newest
	 * 499 with a single truncation transaction carrying their combined coin
	 * delta, so the coin total stays the same.
	 * 
	 * @param context
	 *            the context within which the caller is operating
	 */
	public final void truncateTransactions(final Context context) {
		if (null == context) {
			throw new IllegalArgumentException("'context' can not be NULL");
		}

		if (500 <= countTransactions()) {
			synchronized (TransactionDatabase.class) {
				List<TransactionRecord> transactions = getTransactions();
				List<TransactionRecord> toTruncate = new ArrayList<TransactionRecord>();
				TransactionRecord truncationTransaction = null;
				int coinsToTruncate = 0;
				int currentCoinTotal = 0;

				for (int i = 499; i < transactions
						.size(); i++) {
					toTruncate.add(transactions.get(i));
					coinsToTruncate += transactions.get(i).getCoinDelta();
				}

				currentCoinTotal = getCoinTotal();

				database.beginTransaction();
				try {
					// insert a truncation transaction carrying the coins of
					// the removed transactions
					truncationTransaction = new TransactionRecord(UUID.randomUUID(),
							0, context.getPackageName(),
							TransactionType.TRUNCATE, coinsToTruncate, context
									.getPackageName(), true);
					insertTransaction(truncationTransaction);

					// Delete the old transactions one by one
					for (TransactionRecord transaction : toTruncate) {
						database
								.delete(
										"transactionData",
										"transactionID = ?",
										new String[] { transaction
												.getTransactionId()
												.toString() });
					}

					if (currentCoinTotal != getCoinTotal()) {
						throw new IllegalStateException(
								"Pre and post truncation coin totals do not match!");
					}

					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}

				if (currentCoinTotal != getCoinTotal()) {
					throw new IllegalStateException(
							"Pre and post truncation coin totals do not match!");
				}
			}
		}
	}

	/**
	 * Marks the provided transaction as 'logged'.
	 * 
	 * @param transaction
	 *            the transaction to mark
	 */
	public final void markLogged(TransactionRecord transaction) {
		ContentValues transactionData;
		if (null == transaction) {
			throw new IllegalArgumentException("'transaction' can not be null");
		}

		transactionData = new ContentValues();
		transactionData.put("logged", 1);

		database.update("transactionData", transactionData,
				"transactionID=?", new String[] { transaction
						.getTransactionId().toString() });
	}

	/**
	 * Returns the current total for all coins represented by the transactions
	 * stored in the local database for this application.
	 * 
	 * @return the current total of user owned coins
	 */
	public final int getCoinTotal() {
		Cursor c = null;

		c = database.rawQuery(sumCoinsQuery, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			try {
				c.close();
			} catch (Throwable swallow_t) {
			}
		}
	}

	/**
	 * Inserts a transaction record into the local database
	 * 
	 * @param transaction
	 *            the new transaction record
	 * @return true if the transaction was succesfully added or already
	 *         present, otherwise false
	 */
	public final boolean insertTransaction(TransactionRecord transaction) {
		boolean result = true;
		UUID transactionId = null;

		if (null == transaction) {
			throw new IllegalArgumentException("'transaction' can not be NULL");
		}

		transactionId = transaction.getTransactionId();
		if (null == transactionId) {
			throw new IllegalArgumentException("'transactionID' can not be null");
		}

		if (!transactionExists(transactionId.toString())) {
			long returnValue = 0;
			ContentValues transactionData = null;

			if (null == transaction.getTransactionId()) {
				throw new IllegalArgumentException(
						"TransactionID can not be NULL");
			}

			if (null == transaction.getSourcePackageName()) {
				throw new IllegalArgumentException(
						"SourcePackageName can not be NULL");
			}

			if (null == transaction.getType()) {
				throw new IllegalArgumentException(
						"TransactionType can not be NULL");
			}

			if ((transaction.getType() == TransactionType.DOWNLOAD)
					&& (0 > transaction.getCoinDelta())) {
				throw new IllegalStateException(
						"A transaction of type DOWNLOAD cannot have a negative coin delta");
			}

			if ((transaction.getType() == TransactionType.PURCHASE)
					&& (0 < transaction.getCoinDelta())) {
				throw new IllegalStateException(
						"A transaction of type PURCHASE cannot have a negative coin delta");
			}

			if (null == transaction.getPackageNameOrProductId()) {
				throw new IllegalArgumentException(
						"PackageNameOrProductID can not be NULL");
			}

			// A truncation row only carries coins already counted, so the cap leaves it out.
			if ((0 < transaction.getCoinDelta()) && (500 < getCoinTotal())
					&& (transaction.getType() != TransactionType.TRUNCATE)) {
				throw new IllegalStateException(
						"Current coin total already exceeds 500, cannot add more coins");
			}

			// A download also records its package name in the package list.
			if (transaction.getType() == TransactionType.DOWNLOAD) {
				insertPackageName(transaction.getPackageNameOrProductId());
			}

			transactionData = new ContentValues();
			transactionData.put("transactionID", transaction
					.getTransactionId().toString());
			transactionData.put("sourceTimeStamp", transaction
					.getTimestamp());
			transactionData.put("sourcePackageName", transaction
					.getSourcePackageName());
			transactionData.put("transactionType", transaction.getType()
					.name());
			transactionData.put("coinDelta", transaction.getCoinDelta());
			transactionData.put("packageNameOrProductID", transaction
					.getPackageNameOrProductId());
			transactionData.put("logged", (transaction.getLogged()) ? 1 : 0);

			returnValue = database.insert(
					"transactionData", null,
					transactionData);
			if (returnValue == -1) {
				result = false;
			}
		}

		return (result);
	}

	/**
	 * Inserts a package name into the local database w/ a timestamp
	 * 
	 * @param packageName
	 * @return true if the package was inserted or already present, otherwise
	 *         false
	 */
	public final boolean insertPackageName(String packageName) {
		boolean result = true;
		long returnValue = -1;
		ContentValues packageData = null;

		if ((null == packageName) || (0 >= packageName.length())) {
			throw new IllegalArgumentException(
					"'packageName' can not be null or empty");
		}

		if (!packageExists(packageName)) {
			packageData = new ContentValues();
			packageData.put("packageName", packageName);
			packageData.put("timeStamp", System.currentTimeMillis());

			returnValue = database.insert("packageNameData",
					null, packageData);
			if (returnValue == -1) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Retrieves a list of all the package names in the local database
	 * 
	 * @return list of all package names
	 */
	public final List<String> getPackageNames() {
		List<String> output = new ArrayList<String>();
		Cursor c = null;

		c = database.query("packageNameData", null, null, null,
				null, null, null);
		try {
			while (c.moveToNext()) {
				output.add(c.getString(0));
			}
		} finally {
			try {
				c.close();
			} catch (Throwable swallow_t) {
			}
		}
		return output;
	}

	@Override
	public void close() {
		super.close();
		
		database.close();
	}

	/**
	 * Deletes the oldest package names once 1000 or more are stored, so that
	 * 1000 remain.
	 */
	public final void trimPackageNames() {
		final int limit = 1000;
		int rowCount;
		Cursor c = null;

		rowCount = countPackages();
		if (limit <= rowCount) {
			synchronized (TransactionDatabase.class) {
				rowCount -= limit;

				List<String> toDelete = new ArrayList<String>(rowCount);
				c = database.rawQuery(String.format(
						"SELECT packageName FROM %1$s ORDER BY timeStamp ASC LIMIT %2$d",
						"packageNameData", rowCount), null);
				try {
					while (c.moveToNext()) {
						toDelete.add(c.getString(0));
					}
				} finally {
					try {
						c.close();
					} catch (Throwable swallow_t) {
					}
				}

				for (String packageName : toDelete) {
					database.delete("packageNameData",
							"packageName = ?", new String[] { packageName });
				}
			}
		}
	}

	/**
	 * Returns a raw cursor for all the packages in the local database
	 * 
	 * @return all saved packages
	 */
	public final Cursor queryPackageNames() {
		// Query all packages from database to be returned
		return (database.query("packageNameData", null, null,
				null, null, null, null));
	}

	/**
	 * Returns a raw cursor for all the transactions in the local database
	 * 
	 * @return all saved transactions
	 */
	public final Cursor queryTransactions() {
		// Query all transactions from database to be returned
		return (database.query("transactionData", null,
				null, null, null, null, "sourceTimeStamp DESC"));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : createStatements) {
			db.execSQL(statement);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("GetJar SDK", String.format(
				"Upgrading database from version %1$s to %2$s, "
						+ "which will destroy all old data", oldVersion,
				newVersion));

		for (String tableName : tableNames) {
			db.execSQL(String.format("DROP TABLE IF EXISTS %1$s",
					tableName));
		}

		onCreate(db);
	}
}
