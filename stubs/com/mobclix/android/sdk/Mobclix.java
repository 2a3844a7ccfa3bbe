// Stand-in for the ad SDK's entry point: onCreate(Activity) starts the SDK for the app, keeping its context.
package com.mobclix.android.sdk;

import android.app.Activity;
import android.content.Context;

public final class Mobclix {
	private static Context context = null;

	public static synchronized void onCreate(final Activity activity) {
		context = activity.getApplicationContext();
	}
}
