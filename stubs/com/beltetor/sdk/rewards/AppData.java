// Stand-in for the rewards SDK's record of an app: package name, version and status.
package com.beltetor.sdk.rewards;

public final class AppData {
	public enum AppStatus {
		INSTALLED
	}

	private final String packageName;
	private final int versionCode;
	private final String versionName;
	private final AppStatus status;

	public AppData(final String packageName, final int versionCode, final String versionName, final AppStatus status) {
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.status = status;
	}

	public final String getPackageName() {
		return this.packageName;
	}

	public final int getVersionCode() {
		return this.versionCode;
	}

	public final String getVersionName() {
		return this.versionName;
	}

	public final AppStatus getStatus() {
		return this.status;
	}
}
