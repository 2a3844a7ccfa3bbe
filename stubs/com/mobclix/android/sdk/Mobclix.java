// Stand-in for the ad SDK's entry point: onCreate(Activity) starts the SDK for the app; with no ad server there is nothing to start.
package com.mobclix.android.sdk;

import android.app.Activity;

public final class Mobclix {
	public static void onCreate(final Activity activity) {
	}
}
