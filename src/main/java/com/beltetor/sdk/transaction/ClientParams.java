/*
 * Builds query strings that identify the host app and its installation. buildQueryString
 * URL-encodes the values from buildBaseParams and joins the pairs with '&'. buildDownloadArgs
 * encodes the stored download args of one package the same way. Package info is looked up once and
 * kept in a static field for later calls, and getUserAgent caches the WebView user agent in shared
 * preferences.
 */
package com.beltetor.sdk.transaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.beltetor.sdk.SdkContext;
import com.beltetor.sdk.rewards.DBAdapterAppData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds the basic parameters that identify the client application.
 */
public final class ClientParams {
	/**
	 * Filled on the first successful lookup in buildBaseParams and reused afterwards.
	 */
	private static PackageInfo packageInfo = null;

	/**
	 * Returns the configured urlEventTarget setting, or the built-in default when none is set.
	 */
	public static String getEventUrl() {
		return AppConfig.getSetting("urlEventTarget", "http://eventlogger.sdk.example/backchannel/event/");
	}

	/**
	 * Returns the user agent for the Android browser and caches it in the
	 * client preferences.
	 * 
	 * @return the Android User Agent.
	 */
	public static String getUserAgent(Context context) {
		String result = "";

		if (context == null) {
			throw new IllegalArgumentException("Must have a valid context.");
		}

		SharedPreferences prefs = context.getSharedPreferences("GetJarClientPrefs", Context.MODE_PRIVATE);

		// A stored value is reused unless it is missing or empty; in those cases a WebView is
		// created to read the agent string.
		if (prefs.contains("UserAgent")) {
			result = prefs.getString("UserAgent", "");

			if (StringUtil.isEmpty(result)) {
				result = new WebView(context).getSettings().getUserAgentString();
			}
		} else {
			result = new WebView(context).getSettings().getUserAgentString();
		}

		// The result is written back on every call, so an empty stored value is replaced by a
		// fresh one.
		prefs.edit().putString("UserAgent", result).commit();

		return result;
	}

	/**
	 * Returns the url encoded set of ClientParams that is suitable for a URL
	 * argument.
	 * 
	 * @return a url encoded string.
	 */
	public static String buildQueryString(SdkContext gjcontext) {
		String result = "";

		if (gjcontext == null) {
			throw new IllegalArgumentException("Must have a valid context.");
		}

		// Entries come out in HashMap order, so the parameter order is unspecified.
		Map<String, String> map = buildBaseParams(gjcontext);

		Iterator<String> keys = map.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = map.get(key);

			if (value == null) {
				value = "";
			}

			try {
				// Null values become empty, and URLEncoder turns spaces into '+': gjsrc "a b"
				// becomes "gjsrc=a+b".
				value = URLEncoder.encode(value, "UTF-8");
				result += String.format("%1$s=%2$s", key, value);
			} catch (UnsupportedEncodingException e) {
				Logger.logError(e);
			}

			// A separator is added only when another key follows, so the string has no trailing
			// '&'.
			if (keys.hasNext()) {
				result += "&";
			}
		}

		return result;
	}

	public static String buildDownloadArgs(DBAdapterAppData gjdb, String packageName) {
		String result = "";

		if (gjdb == null) {
			throw new IllegalArgumentException("Database Object must have a valid context.");
		}

		if (StringUtil.isEmpty(packageName)) {
			throw new IllegalArgumentException("Package name can not be null or empty");
		}

		StringBuilder buffer = new StringBuilder("");
		// Keys are appended as stored and only values are encoded; each pair ends with '&', so a
		// non-empty result ends with '&' and an empty map gives "".
		Map<String, String> map = gjdb.downloadArgsLoadMap(packageName);

		for (String key : map.keySet()) {
			try {
				buffer.append(key);
				buffer.append("=");
				buffer.append(URLEncoder.encode(map.get(key), "UTF-8"));
				buffer.append("&");
			} catch (UnsupportedEncodingException e) {
				Logger.logError(e);
			}
		}
		result = buffer.toString();

		return result;
	}

	private static Map<String, String> buildBaseParams(SdkContext gjcontext) {
		Map<String, String> result = new HashMap<String, String>(3);

		if (gjcontext == null) {
			throw new IllegalArgumentException("Must have a valid context.");
		}

		try {
			// The package lookup runs only while nothing is cached yet.
			if (packageInfo == null) {
				PackageManager packageManager = gjcontext.getContext().getPackageManager();
				packageInfo = packageManager.getPackageInfo(gjcontext.getContext().getPackageName(), PackageManager.GET_META_DATA);
			}

			String androidID = AppConfig.getAndroidId(gjcontext.getContext());
			String versionName = packageInfo.versionName;

			result.put("gjsrc", gjcontext.getSource());
			result.put("channelId", "342");
			result.put("androidID", (androidID != null) ? androidID : "");
			result.put("gjClientVerCode", Integer.toString(packageInfo.versionCode));
			result.put("gjClientVerName", (versionName != null) ? versionName : "");
			result.put("gjClientInstallationID", AppConfig.getInstallationId(gjcontext.getContext()));
		} catch (PackageManager.NameNotFoundException ex) {
			Logger.logError(ex);
		}

		return result;
	}
}
