// Stand-in for the analytics tracker: keeps, in order, what it is given between start and stop.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class g {
	private static final g instance = new g();

	private final List<String> records = new ArrayList<String>();
	private String accountId = null;

	private g() {
	}

	/** The tracker of the app. */
	public static g a() {
		return instance;
	}

	/** Starts tracking for the account. */
	public final synchronized void a(final String accountId, final Context context) {
		this.accountId = accountId;
		records.add("start " + accountId);
	}

	/** Records a page view. */
	public final synchronized void a(final String page) {
		records.add("page " + page);
	}

	/** Records an event. */
	public final synchronized void a(final String category, final String action, final String label) {
		records.add("event " + category + " " + action + " " + label);
	}

	/** Stops tracking. */
	public final synchronized void d() {
		records.add("stop " + accountId);
	}

	/** What it has kept, in order. */
	public final synchronized List<String> records() {
		return new ArrayList<String>(records);
	}
}
