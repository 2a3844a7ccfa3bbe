// Stand-in for the push-ad service: a page load records the app's ids and the time, fetching no ads.
package com.airpush.android;

import android.content.Context;
import android.content.SharedPreferences;

public final class PushAds {
	private final Context context;
	private final String appId;
	private final String apiKey;
	private final boolean testMode;
	private boolean loaded = false;

	PushAds(final Context context, final String appId, final String apiKey, final boolean testMode) {
		if (context == null) {
			throw new IllegalArgumentException("'context' can not be null");
		}
		this.context = context;
		this.appId = appId;
		this.apiKey = apiKey;
		this.testMode = testMode;
	}

	/**
	 * Loads the page once: a later call does nothing. Each load is kept in the "PushAds" preferences
	 * (ids, test mode, time of the last load and the count of loads).
	 */
	public final synchronized void loadpage() {
		if (loaded) {
			return;
		}
		loaded = true;
		SharedPreferences prefs = context.getSharedPreferences("PushAds", Context.MODE_PRIVATE);
		prefs.edit().putString("appId", appId).putString("apiKey", apiKey).putBoolean("testMode", testMode)
				.putLong("lastLoad", System.currentTimeMillis()).putInt("loads", prefs.getInt("loads", 0) + 1)
				.commit();
	}
}
