// Stand-in for the analytics tracker: keeps, in order, what it is given between start and stop.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private final List<String> records = new ArrayList<String>();
	private String accountId = null;

	private GoogleAnalyticsTracker() {
	}

	/** The tracker of the app. */
	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	/** Starts tracking for the account. */
	public final synchronized void start(final String accountId, final Context context) {
		this.accountId = accountId;
		records.add("start " + accountId);
	}

	/** Records a page view. */
	public final synchronized void trackPageView(final String page) {
		records.add("page " + page);
	}

	/** Records an event. */
	public final synchronized void trackEvent(final String category, final String action, final String label) {
		records.add("event " + category + " " + action + " " + label);
	}

	/** Stops tracking. */
	public final synchronized void stop() {
		records.add("stop " + accountId);
	}

	/** What it has kept, in order. */
	public final synchronized List<String> records() {
		return new ArrayList<String>(records);
	}
}
