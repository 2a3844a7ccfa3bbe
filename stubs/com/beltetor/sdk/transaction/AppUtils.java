// Stand-in for the rewards SDK's app helpers: the page url, permissions and the coins of offered apps.
package com.beltetor.sdk.transaction;

import android.content.Context;
import android.content.pm.PackageManager;

import com.beltetor.sdk.SdkContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class AppUtils {

	private static final String INSTALLED_APP_PREFS = "GetJarSDKInstalledAppPrefs";

	/**
	 * The page url with the client parameters and the user agent added to its query.
	 */
	public static String buildPageUrl(final SdkContext context, final String userAgent, final String url) {
		String result = url + ((url.indexOf('?') < 0) ? "?" : "&") + ClientParams.buildQueryString(context);
		try {
			result += "&userAgent=" + URLEncoder.encode((userAgent == null) ? "" : userAgent, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.logError(e);
		}
		return result;
	}

	/**
	 * Whether the offered package is among the installed-app preferences (an app taken from the page).
	 */
	public static boolean isInSharedPreferences(final Context context, final String packageName) {
		return context.getSharedPreferences(INSTALLED_APP_PREFS, Context.MODE_PRIVATE).contains(packageName);
	}

	/**
	 * The coins that installing the package earns: its value in the installed-app preferences, 0 when absent.
	 */
	public static int getPackageCoins(final Context context, final String packageName) {
		return context.getSharedPreferences(INSTALLED_APP_PREFS, Context.MODE_PRIVATE).getInt(packageName, 0);
	}

	public static boolean hasPermission(final Context context, final String permission) {
		return context.getPackageManager().checkPermission(permission, context.getPackageName())
				== PackageManager.PERMISSION_GRANTED;
	}
}
