package com.beltetor.sdk.rewards.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * An Android ContentProvider exposing the local transaction and package name
 * storage to other compatible wallets.
 * 
 */
public class StorageContentProvider extends ContentProvider {

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// No external deletion allowed
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Not implemented by this provider
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// No external insertion allowed
		return null;
	}

	@Override
	public boolean onCreate() {
		// not implemented by this class
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// The selection names the data set to return: "TRANSACTIONS" or
		// "PACKAGENAMES"

		TransactionDatabase database = null;
		WindowCursor output = null;

		Log.i("GetJar SDK", String.format(
				"StorageContentProvider.query() called in package '%1$s'",
				getContext().getPackageName()));

		if ((null == selection)
				|| (!selection.equals("TRANSACTIONS") && !selection
						.equals("PACKAGENAMES"))) {
			throw new IllegalArgumentException(
					"Invalid value for 'selection'");
		}

		database = new TransactionDatabase(getContext());
		try {
			if (selection.equals("TRANSACTIONS")) {
				output = new WindowCursor(database.queryTransactions());
			} else if (selection.equals("PACKAGENAMES")) {
				output = new WindowCursor(database.queryPackageNames());
			} else {
				// this should never happen
				throw new IllegalArgumentException(
						"Invalid value for 'selection'");
			}
		} catch (Throwable t) {
			output = null;
			Log.e("GetJar SDK",
					"StorageContentProvider.query failed", t);
		}

		return (output);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// No external updating allowed
		return 0;
	}
}
