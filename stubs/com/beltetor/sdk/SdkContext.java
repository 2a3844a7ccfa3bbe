// Stand-in for the rewards SDK's context: the Android context with the app id and auth token it was given.
package com.beltetor.sdk;

import android.content.Context;

import com.beltetor.sdk.transaction.AppConfig;
import com.beltetor.sdk.transaction.ClientParams;

public final class SdkContext {
	private final Context context;
	private final String appId;
	private final String authToken;

	/**
	 * Keeps the ids and stores them where AppConfig.getAppId and getAuthToken read them.
	 */
	public SdkContext(final Context context, final String appId, final String authToken) {
		if (context == null) {
			throw new IllegalArgumentException("'context' can not be null");
		}
		this.context = context;
		this.appId = appId;
		this.authToken = authToken;
		context.getSharedPreferences("GetJarClientPrefs", Context.MODE_PRIVATE).edit()
				.putString("AppId", appId).putString("AuthToken", authToken).commit();
	}

	public final Context getContext() {
		return this.context;
	}

	/**
	 * The source of the events: the app id.
	 */
	public final String getSource() {
		return this.appId;
	}

	public final String getAuthToken() {
		return this.authToken;
	}

	public final String getInstallId() {
		return AppConfig.getInstallationId(this.context);
	}

	public final String getUserAgent() {
		return ClientParams.getUserAgent(this.context);
	}
}
