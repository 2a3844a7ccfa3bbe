// Stand-in for the push-ad SDK's starter: makes the push-ad stand-in and has it load its page once.
package com.airpush.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Airpush {

	/**
	 * Starts push ads for the app: the page load runs on the main thread's looper.
	 */
	public Airpush(final Context context, final String appId, final String apiKey, final boolean testMode) {
		PushAds pushAds = new PushAds(context, appId, apiKey, testMode);
		new Handler(Looper.getMainLooper()).post(new PushAdsRunner(pushAds));
	}
}
