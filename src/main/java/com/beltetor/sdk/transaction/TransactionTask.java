package com.beltetor.sdk.transaction;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Manages a transaction in the background
 * 
 */
public final class TransactionTask extends AsyncTask {

	private static final int DEFAULT_MAX_RETRIES = 3;
	private static final int DEFAULT_RETRY_DELAY = 60000;
	private BaseTransaction transaction;
	private int maxRetries = TransactionTask.DEFAULT_MAX_RETRIES;
	private int retryDelayMs = TransactionTask.DEFAULT_RETRY_DELAY;

	@Override
	protected final Object doInBackground(Object[] tran) {
		
		return doTransaction((BaseTransaction[])tran);
		
	}

	/**
	 * Runs the first transaction and processes its response, retrying
	 * after a delay while it fails and retries remain.
	 * 
	 * @param trans
	 *            - the transactions; only the first one is run
	 * @return always true
	 */
	private Boolean doTransaction(BaseTransaction... trans) {

		Exception exception = null;

		if (trans != null && trans.length > 0) {
			transaction = trans[0];

			try {
				transaction.startTime = transaction.getDateInMilliseconds();
				final StringBuffer json = transaction.run();
				transaction.endTime = transaction.getDateInMilliseconds();
				transaction.duration = transaction.endTime - transaction.startTime;
				transaction.processResponse(json);
			} catch (final Exception e) {
				exception = e;
			}

			if (exception != null) {
				transaction.onError(new Error(exception));
				// The first failure counts as one attempt, so with the default of 3 there are at
				// most two retries.
				maxRetries--;

				while (maxRetries > 0) {
					try {
						Log.e("SDK", String.valueOf(exception.getLocalizedMessage()));
						Log
								.e(
										"SDK",
										"Exception caught sleep for "
												+ retryDelayMs / 1000
												+ "second and retry");
						// Sleeps the background thread for 60 seconds per retry by default, so
						// failures can delay completion by two minutes.
						Thread.sleep(retryDelayMs);
						Log.e("SDK", "Another try...");
						transaction.startTime = transaction.getDateInMilliseconds();
						final StringBuffer json = transaction.run();
						transaction.endTime = transaction.getDateInMilliseconds();
						transaction.duration = transaction.endTime - transaction.startTime;
						transaction.processResponse(json);
						// if succeed, clear the earlier error and break from while
						transaction.error = null;
						maxRetries = 0;
					} catch (final Exception e) {
						// onError overwrites the stored error. A later successful retry clears it.
						transaction.onError(new Error(e));
						maxRetries--;

					}

				}

			}

		}

		return true;

	}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs on the UI thread after doTransaction and logs the last recorded error, if any.
		transaction.onResponseComplete();
	}

}
