package com.beltetor.sdk.rewards.storage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.beltetor.sdk.rewards.RewardPage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Provides methods for synchronizing transactions and package names with
 * other installed wallets built on the getjar.gc.sync library.
 * 
 */
public final class TransactionSync {
	/**
	 * Broadcasts a transaction as a getjar.gc.sync intent to compatible
	 * wallets.
	 * 
	 * @param context
	 *            the context within which the caller is operating
	 * @param transaction
	 *            this transaction to broadcast to the compatible wallets
	 */
	public final static void broadcastTransaction(final Context context,
			final TransactionRecord transaction) {

		if (null == context) {
			throw new IllegalArgumentException("'context' can not be null");
		}

		if (null == transaction) {
			throw new IllegalArgumentException("'transaction' can not be null");
		}

		Intent intent = new Intent();
		intent.setAction("getjar.gc.sync");
		intent.putExtra("TransactionCoinDelta", transaction.getCoinDelta());
		intent.putExtra("TransactionHostingAppPackageName", transaction
				.getSourcePackageName());
		intent.putExtra("TransactionID", transaction.getTransactionId()
				.toString());
		intent.putExtra("TransactionPackageNameOrProductID", transaction
				.getPackageNameOrProductId());
		intent.putExtra("TransactionTimestamp", transaction.getTimestamp());
		intent.putExtra("TransactionType", transaction.getType().name());

		context.sendBroadcast(intent);
	}

	/**
	 * Imports all the transactions from compatible wallets
	 * 
	 * @param context
	 *            the context within which the caller is operating
	 * @return true if a compatible wallet was queried, otherwise false
	 */
	public final static boolean importTransactions(final Context context) {
		List<TransactionRecord> discoveredTransactions = null;
		boolean result = false;
		TransactionDatabase transactionDB = null;

		if (null == context) {
			throw new IllegalArgumentException("'context' can not be null");
		}

		discoveredTransactions = new ArrayList<TransactionRecord>();
		result = collectTransactions(context, discoveredTransactions);

		transactionDB = new TransactionDatabase(context);
		try {
			// Loop over info and insert transaction data
			for (TransactionRecord transaction : discoveredTransactions) {
				transactionDB.insertTransaction(transaction);
			}
		} finally {
			transactionDB.close();

			// Reload the reward pages after the import
			RewardPage.reload();
		}

		return (result);
	}

	/**
	 * Queries the getjar.gc.sync content providers of other installed
	 * packages for their transactions, stopping after the first provider
	 * that returns records.
	 * 
	 * @param context
	 *            the context within which the caller is operating
	 * @param transactionList
	 *            the list into which compatible transactions should be added
	 * @return true if a compatible provider was queried, otherwise false
	 */
	private final static boolean collectTransactions(final Context context,
			final List<TransactionRecord> transactionList) {

		UUID transactionId = null;
		long timestamp = 0L;
		String sourcePackage = null;
		TransactionType type = null;
		int coinDelta = 0;
		String packageNameOrProductID = null;
		boolean logged = false;
		boolean result = false;

		if (null == context) {
			throw new IllegalArgumentException("'context' can not be NULL");
		}

		if (null == transactionList) {
			throw new IllegalArgumentException(
					"'transactions' can not be NULL");
		}

		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		for (PackageInfo packageInfo : packageInfos) {
			ProviderInfo[] providers = packageInfo.providers;

			if (providers != null) {
				if (context.getApplicationInfo().packageName
						.equals(packageInfo.packageName)) {
					// skip local package
					continue;
				}

				boolean foundRecord = false;
				for (ProviderInfo provider : providers) {
					if ("getjar.gc.sync"
							.equals(provider.nonLocalizedLabel)) {
						Cursor c = null;
						result = true;

						Log
								.i(
										"GetJar SDK",
										String
												.format(
														"provider: %1$s [label:%2$s package:%3$s]",
														provider.authority,
														provider.nonLocalizedLabel,
														packageInfo.packageName));

						Uri callingUri = Uri.parse(String.format(
								"content://%1$s", provider.authority));

						// call
						Log
								.i(
										"GetJar SDK",
										String
												.format(
														"Package '%1$s' is calling to package '%2$s' with '%3$s'",
														context
																.getPackageName(),
														packageInfo.packageName,
														callingUri
																.toString()));
						c = context.getContentResolver().query(callingUri,
								null, "TRANSACTIONS", null, null);
						try {
							if (c != null) {
								while (c.moveToNext()) {
									foundRecord = true;

									try {
										transactionId = UUID.fromString(c
												.getString(0));

										timestamp = c.getLong(1);
										sourcePackage = c.getString(2);
										type = TransactionType.valueOf(c
												.getString(3));
										coinDelta = c.getInt(4);
										packageNameOrProductID = c.getString(5);
										logged = (c.getInt(6) == 1) ? true : false;

										transactionList.add(new TransactionRecord(
												transactionId, timestamp,
												sourcePackage, type, coinDelta,
												packageNameOrProductID, logged));
									} catch (IllegalArgumentException e) {
										// a row with a malformed ID or an unknown type is skipped
										Log.w("GetJar SDK", "Bad transaction row skipped", e);
									}
								}
							}
						} finally {
							if (null != c) {
								c.close();
							}
						}

						if (!foundRecord) {
							result = true;
							continue;
						}

						// records were found, stop searching
						return (result);
					}
				}
			}
		}

		return (result);
	}

	/**
	 * Imports all the package names from compatible wallets
	 * 
	 * @param context
	 *            the context within which the caller is operating
	 * @return true if a compatible wallet was queried, otherwise false
	 */
	public final static boolean importPackageNames(final Context context) {
		List<String> discoveredPackageNames = null;
		boolean result = false;
		TransactionDatabase localDB = null;

		if (null == context) {
			throw new IllegalArgumentException("'context' can not be null");
		}

		discoveredPackageNames = new ArrayList<String>();
		// Also collect the names of all the locally installed packages
		List<ApplicationInfo> packages = context.getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (int i = 0; i < packages.size(); i++) {
			try {
				discoveredPackageNames.add(packages.get(i).packageName);
			} catch (Exception e) {
				Log.w("GetJar SDK",
						"Bad installed package found", e);
			}
		}

		// Retrieve a list of package names from compatible wallets
		result = collectPackageNames(context, discoveredPackageNames);

		localDB = new TransactionDatabase(context);
		try {
			for (String packageName : discoveredPackageNames) {
				localDB.insertPackageName(packageName);
			}
		} finally {
			localDB.close();
		}

		return result;
	}

	/**
	 * Queries the getjar.gc.sync content providers of other installed
	 * packages for their package names, stopping after the first provider
	 * that returns records.
	 * 
	 * @param context
	 *            the context within which the caller is operating
	 * @param packageNames
	 *            the list into which compatible package names should be added
	 * @return true if a compatible provider was queried, otherwise false
	 */
	private final static boolean collectPackageNames(final Context context,
			final List<String> packageNames) {

		boolean status = false;
		boolean recordFound = false;

		if (null == context) {
			throw new IllegalArgumentException("'context' can not be NULL");
		}

		if (null == packageNames) {
			throw new IllegalArgumentException(
					"'packageNames' can not be NULL");
		}

		PackageManager packageManager = context.getPackageManager();
		for (PackageInfo packageInfo : packageManager
				.getInstalledPackages(PackageManager.GET_PROVIDERS)) {
			ProviderInfo[] providerArray = packageInfo.providers;

			if (providerArray != null) {
				if (context.getApplicationInfo().packageName
						.equals(packageInfo.packageName)) {
					// skip local package
					continue;
				}

				recordFound = false;
				for (ProviderInfo provider : providerArray) {
					if ("getjar.gc.sync"
							.equals(provider.nonLocalizedLabel)) {

						Cursor exchangePoint = null;
						status = true;
						Log
								.i(
										"GetJar SDK",
										String
												.format(
														"provider: %1$s [label:%2$s package:%3$s]",
														provider.authority,
														provider.nonLocalizedLabel,
														packageInfo.packageName));

						Uri callingUri = Uri.parse(String.format(
								"content://%1$s", provider.authority));

						// call
						Log
								.i(
										"GetJar SDK",
										String
												.format(
														"Package '%1$s' is calling to package '%2$s' with '%3$s'",
														context
																.getPackageName(),
														packageInfo.packageName,
														callingUri
																.toString()));
						exchangePoint = context.getContentResolver().query(
								callingUri, null, "PACKAGENAMES", null, null);

						try {
							if (exchangePoint != null) {
								while (exchangePoint.moveToNext()) {
									packageNames.add(exchangePoint
											.getString(0));
									recordFound = true;
								}
							}
						} finally {
							if (null != exchangePoint) {
								exchangePoint.close();
							}
						}

						if (!recordFound) {
							status = true;
							continue;
						}

						// records were found, stop searching
						return (status);
					}
				}
			}
		}

		return (status);
	}
}
