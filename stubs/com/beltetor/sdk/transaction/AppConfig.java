// Stand-in for the rewards SDK's configuration helpers: ids, stored settings, URL and intent parsing.
package com.beltetor.sdk.transaction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.beltetor.sdk.rewards.AppData;
import com.beltetor.sdk.rewards.LibraryLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class AppConfig {
	/** The loader of the downloaded library, made once by RewardPage. */
	public static LibraryLoader libraryLoader = null;

	private static SharedPreferences prefs(final Context context) {
		return context.getSharedPreferences("GetJarClientPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * Returns the setting of that name from the system properties, else the default.
	 */
	public static String getSetting(final String name, final String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	/** The app id stored by the last SdkContext made, or null. */
	public static String getAppId(final Context context) {
		return prefs(context).getString("AppId", null);
	}

	/** The auth token stored by the last SdkContext made, or null. */
	public static String getAuthToken(final Context context) {
		return prefs(context).getString("AuthToken", null);
	}

	/** Whether events are sent in sandbox mode (stored setting, false unless set). */
	public static boolean getSandboxMode(final Context context) {
		return prefs(context).getBoolean("SandboxMode", false);
	}

	public static String getAndroidId(final Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * A random id made on first use and kept in the client preferences.
	 */
	public static synchronized String getInstallationId(final Context context) {
		SharedPreferences prefs = prefs(context);
		String id = prefs.getString("InstallationId", null);
		if (StringUtil.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("InstallationId", id).commit();
		}
		return id;
	}

	/** The id that names this user to the event server: the installation id. */
	public static String getUniqueUserId(final Context context) {
		return getInstallationId(context);
	}

	/**
	 * The package name a package broadcast is about (its package: URI), or null.
	 */
	public static String getPackageNameFromIntent(final Intent intent) {
		Uri data = intent.getData();
		return (data == null) ? null : data.getSchemeSpecificPart();
	}

	/**
	 * Builds the record of an installed package with its version from the package manager.
	 */
	public static AppData createAppData(final Context context, final String packageName, final AppData.AppStatus status) {
		int versionCode = 0;
		String versionName = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError(e);
		}
		return new AppData(packageName, versionCode, versionName, status);
	}

	/**
	 * Whether this package declares the shared transaction storage (a provider labelled getjar.gc.sync).
	 */
	public static boolean hasStorage(final Context context) {
		try {
			ProviderInfo[] providers = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
			if (providers != null) {
				for (ProviderInfo provider : providers) {
					if ("getjar.gc.sync".equals(provider.nonLocalizedLabel)) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError(e);
		}
		return false;
	}

	/**
	 * SHA-1 of the value as lower-case hex, null for null.
	 */
	public static String hashValue(final String value) {
		if (value == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The decoded query parameters of the url (the part after '?', or all of it when there is none).
	 */
	public static Map<String, String> getUrlParameters(final String url) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		String query = url.substring(url.indexOf('?') + 1);
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			try {
				result.put(URLDecoder.decode((eq < 0) ? pair : pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode((eq < 0) ? "" : pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return result;
	}

	public static void showToast(final Context context, final String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
