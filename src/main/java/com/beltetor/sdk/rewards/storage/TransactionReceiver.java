/*
 * Turns each getjar.gc.sync broadcast into one stored transaction. The extras are read, checked
 * for presence and converted into a TransactionRecord marked unlogged, which is inserted through a
 * TransactionDatabase opened for this broadcast and closed afterwards. Any RuntimeException along
 * the way is caught and logged, so nothing is stored for that broadcast.
 */
package com.beltetor.sdk.rewards.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beltetor.sdk.rewards.RewardPage;

import java.util.UUID;

/**
 * Responds to incoming getjar.gc.sync intents and records transaction
 * information into the transaction database.
 * 
 */
public class TransactionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("getjar.gc.sync")) {
			try {
				TransactionDatabase database = null;
				TransactionRecord transaction = null;
				String transactionID = null;
				long transactionTimestamp = 0L;
				String transactionHostingAppPackageName = null;
				String transactionType = null;
				int transactionCoinDelta = 0;
				String transactionPackageNameOrProductID = null;

				Log.d("GetJar SDK", String.format(
						"Broadcast of %1$s received",
						"getjar.gc.sync"));

				// extras to intent
				transactionID = intent.getExtras().getString("TransactionID");
				// Bundle.getLong and getInt return 0 for a missing key, so an absent timestamp or
				// coin delta becomes 0 and passes the checks below.
				transactionTimestamp = intent.getExtras().getLong(
						"TransactionTimestamp");
				transactionHostingAppPackageName = intent.getExtras().getString(
						"TransactionHostingAppPackageName");
				transactionType = intent.getExtras().getString("TransactionType");
				transactionCoinDelta = intent.getExtras().getInt(
						"TransactionCoinDelta");
				transactionPackageNameOrProductID = intent.getExtras().getString(
						"TransactionPackageNameOrProductID");

				if ((null == transactionID) || (0 >= transactionID.length())) {
					throw new IllegalArgumentException(
							"'transactionId' can not be null or empty");
				}

				if ((null == transactionHostingAppPackageName)
						|| (0 >= transactionHostingAppPackageName.length())) {
					throw new IllegalArgumentException(
							"'transactionHostingAppPackageName' can not be null or empty");
				}

				if ((null == transactionType) || (0 >= transactionType.length())) {
					throw new IllegalArgumentException(
							"'transactionType' can not be null or empty");
				}

				if ((null == transactionPackageNameOrProductID)
						|| (0 >= transactionPackageNameOrProductID.length())) {
					throw new IllegalArgumentException(
							"'transactionPackageNameOrProductID' can not be null or empty");
				}

				// UUID.fromString and TransactionType.valueOf throw IllegalArgumentException for a
				// malformed ID or unknown type name, which the outer catch handles; logged=false
				// lets getUnloggedTransactions return the record.
				transaction = new TransactionRecord(UUID.fromString(transactionID),
						transactionTimestamp, transactionHostingAppPackageName,
						TransactionType.valueOf(transactionType),
						transactionCoinDelta, transactionPackageNameOrProductID,
						false);

				Log.d("GetJar SDK", String.format(
						"Broadcast of %1$s event receiver", transaction
								.getType().name()));

				database = new TransactionDatabase(context);
				try {
					// A repeated broadcast with the same ID adds no row, while type/sign rules or
					// the coin cap make the insert throw.
					database.insertTransaction(transaction);
				} finally {
					// Closing in finally releases the database on every path, and the reward page
					// reloads even when the insert throws.
					database.close();
					RewardPage.reload();
				}
			} catch (RuntimeException e) {
				// A broadcast with missing or bad extras, or one the database refuses, is not stored.
				Log.w("GetJar SDK", String.format(
						"Broadcast of %1$s refused", "getjar.gc.sync"), e);
			}
		}
	}
}
