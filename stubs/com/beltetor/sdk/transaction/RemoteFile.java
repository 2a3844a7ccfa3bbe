// Stand-in for the rewards SDK's remote file: resolves redirects and streams the download over HttpURLConnection.
package com.beltetor.sdk.transaction;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RemoteFile {
	private static final int MAX_REDIRECTS = 10;

	private final String url;
	private final byte[] buffer = new byte[8192];
	private String finalUrl = null;
	private HttpURLConnection connection = null;
	private InputStream inputStream = null;
	private int contentLength = -1;

	public RemoteFile(final String url) {
		if (StringUtil.isEmpty(url)) {
			throw new IllegalArgumentException("'url' can not be null or empty");
		}
		this.url = url;
	}

	/**
	 * Whether the url is an app-store link (market:) that a view intent installs from, with no file to fetch.
	 */
	public static boolean isApkUrl(final String url) {
		return url != null && "market".equalsIgnoreCase(Uri.parse(url).getScheme());
	}

	private static boolean isHttp(final String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Follows the redirects of the url and returns where they end. When that is an http(s) resource,
	 * its connection is kept for open().
	 */
	public final String getFinalUrl() throws IOException {
		if (finalUrl != null) {
			return finalUrl;
		}
		String current = url;
		for (int i = 0; i <= MAX_REDIRECTS; i++) {
			if (!isHttp(current)) {
				finalUrl = current;
				return finalUrl;
			}
			URL target = new URL(current);
			HttpURLConnection c = (HttpURLConnection) target.openConnection();
			c.setInstanceFollowRedirects(false);
			int code = c.getResponseCode();
			String location = c.getHeaderField("Location");
			if (code >= 300 && code < 400 && location != null) {
				c.disconnect();
				current = (Uri.parse(location).getScheme() != null) ? location : new URL(target, location).toString();
				continue;
			}
			connection = c;
			contentLength = c.getContentLength();
			finalUrl = current;
			return finalUrl;
		}
		throw new IOException("Too many redirects from " + url);
	}

	/**
	 * Opens the stream of the final url's content.
	 */
	public final void open() throws IOException {
		if (connection == null) {
			getFinalUrl();
		}
		if (connection == null) {
			throw new IOException("Nothing to download at " + finalUrl);
		}
		inputStream = connection.getInputStream();
	}

	public final InputStream getInputStream() {
		return inputStream;
	}

	/** The length the server gave for the content, -1 when unknown. */
	public final int getContentLength() {
		return contentLength;
	}

	/** Bytes already read into the buffer: open() reads nothing ahead, so none. */
	public final int getDownloadedBytes() {
		return 0;
	}

	public final byte[] getBuffer() {
		return buffer;
	}

	public final void close() throws IOException {
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} finally {
			inputStream = null;
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
	}
}
