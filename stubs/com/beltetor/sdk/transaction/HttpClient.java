// Stand-in for the rewards SDK's HTTP client: one GET over HttpURLConnection, answering the status code as text.
package com.beltetor.sdk.transaction;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpClient {

	/**
	 * Sends a GET with the user agent and the token as Authorization header.
	 * 
	 * @return the HTTP status code as text, e.g. "200"
	 */
	public static StringBuffer send(final String url, final String userAgent, final String authToken) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (userAgent != null) {
				connection.setRequestProperty("User-Agent", userAgent);
			}
			if (authToken != null) {
				connection.setRequestProperty("Authorization", authToken);
			}
			return new StringBuffer(String.valueOf(connection.getResponseCode()));
		} finally {
			connection.disconnect();
		}
	}
}
