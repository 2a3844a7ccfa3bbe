/*
 * Reads apkUri and downloadArgs from the query parameters of a url and passes them to a background
 * AsyncTask, which resolves where the file finally lives. If that address is already an APK link,
 * the task opens it directly with a view intent. Otherwise it streams the body into a randomly
 * named file in the app's files directory, reporting percentage progress to the optional progress
 * bar and status text on the UI thread. When downloadArgs are present they are stored through
 * DBAdapterAppData, keyed by app id or package name. onPostExecute starts the install activity
 * only if the task marked itself as succeeded, and it closes the downloader in every case.
 */
package com.beltetor.sdk.rewards;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltetor.sdk.SdkContext;
import com.beltetor.sdk.transaction.AppConfig;
import com.beltetor.sdk.transaction.Logger;
import com.beltetor.sdk.transaction.RemoteFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;

/**
 * Downloads an APK and starts its installation.
 */
public class APKInstaller {
	/**
	 * Both widgets are optional, and each UI update checks them for null first.
	 */
	ProgressBar progressBar;
	TextView statusText;
	SdkContext sdkContext;
	private String url = "";
	Logger logger;

	/**
	 * The constructor rejects a null context and a null or empty url; progressBar and statusText
	 * may be null.
	 */
	public APKInstaller(ProgressBar progressBar, TextView statusText, SdkContext context, String url) {
		this.logger = new Logger(this);
		if (context == null) {
			throw new IllegalArgumentException("'gjcontext' can not be null");
		}
		if (url == null || url.length() <= 0) {
			throw new IllegalArgumentException("'url' can not be null or empty");
		}

		this.progressBar = progressBar;
		this.statusText = statusText;
		this.sdkContext = context;
		this.url = url;
	}

	/**
	 * Downloads the apk referred to by the url
	 */
	public void download() {
		// Missing keys come back from Map.get as null and are passed on as null bundle values.
		Map<String, String> args = AppConfig.getUrlParameters(url);
		String apkUri = args.get("apkUri");
		String downloadArgs = args.get("downloadArgs");

		Bundle data = new Bundle();
		data.putString("apkUri", apkUri);
		data.putString("downloadArgs", downloadArgs);

		// Each call builds a new task, so each call to download starts an independent download.
		APKInstallTask task = new APKInstallTask(this);
		task.execute(data);
	}

	/**
	 * Takes one Bundle of arguments, publishes integer percentages, and yields the Intent that
	 * onPostExecute starts.
	 */
	class APKInstallTask extends AsyncTask<Bundle, Integer, Intent> {
		private RemoteFile downloader = null;
		/**
		 * Set once the target is judged installable; onPostExecute reads it to decide whether to
		 * start the activity.
		 */
		private boolean succeeded = false;
		final APKInstaller owner;

		APKInstallTask(APKInstaller owner) {
			this.owner = owner;
		}

		/**
		 * Resets the optional widgets to 0 of 100 on the UI thread before the background work
		 * begins.
		 */
		protected void onPreExecute() {
			try {
				if (owner.progressBar != null) {
					owner.progressBar.setMax(100);
					owner.progressBar.setProgress(0);
				}

				if (owner.statusText != null) {
					owner.statusText.setText("0%");
				}
			} catch (Throwable ex) {
				Log.v("SDK", "exception:" + ex.getLocalizedMessage());
			}
		}

		protected Intent doInBackground(Bundle... params) {
			Intent result = null;
			File file = null;
			FileOutputStream appStream = null;

			try {
				if (params != null && params.length > 0) {
					String apkUri = params[0].getString("apkUri");
					String downloadArgs = params[0].getString("downloadArgs");

					owner.logger.verbose(java.lang.String.format("INSTALLING URI:'%1$s' ARGS:'%2$s'", apkUri, downloadArgs));

					this.downloader = new RemoteFile(apkUri);

					// see if we can install this without writing it to sd card
					// first
					String installUrl = this.downloader.getFinalUrl();

					// Direct branch: the installer is pointed at the remote address and nothing is
					// written locally.
					if (RemoteFile.isApkUrl(installUrl)) {
						this.succeeded = true;

						if (downloadArgs != null && downloadArgs.length() > 0) {
							String appId = null;

							// Takes the text after '?', or the whole url when there is none, since
							// indexOf returns -1. For example, "h/x.apk?id=abc&v=1" gives
							// fragments "id=abc" and "v=1", so appId is "abc"; if id appears more
							// than once, the last one wins.
							String[] fragments = installUrl.substring(installUrl.indexOf("?") + 1).split("&");
							String[] parts = null;

							for (String fragment : fragments) {
								parts = fragment.split("=");

								if (parts[0].equalsIgnoreCase("id") && (parts.length >= 2)) {
									appId = parts[1];
								}
							}

							if (appId != null && appId.length() > 0) {
								DBAdapterAppData data = null;
								data = new DBAdapterAppData(owner.sdkContext.getContext());

								try {
									data.downloadArgsUpsert(appId, downloadArgs);
								} finally {
									if (data != null) {
										data.close();
										data = null;
									}
								}
							} else {
								// Without an id the args have no key to be stored under, so the
								// task returns a null intent.
								return result;
							}
						}

						result = new Intent(Intent.ACTION_VIEW, Uri.parse(installUrl));
						result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else {
						// Opens the connection only if resolving the final url did not already
						// leave a stream open.
						if (this.downloader.getInputStream() == null) {
							this.downloader.open();
						}

						// A random UUID name keeps repeated downloads from overwriting each
						// other's files.
						String fileName = UUID.randomUUID().toString() + ".apk";
						int totalDownloaded = 0;

						try {
							int downloadSize = this.downloader.getContentLength();
							totalDownloaded = this.downloader.getDownloadedBytes();

							owner.logger.debug("APK Size:" + downloadSize);
							// if we have a valid download size, the file is okay
							// to download.
							if (downloadSize > 0) {
								// The file is written only when the content length is positive; an
								// unknown or zero length leaves succeeded false.
								this.succeeded = true;

								// the APK stays in the app's own files, which the installer
								// can read and other apps cannot replace
								file = new File(owner.sdkContext.getContext().getFilesDir(), fileName);
								appStream = owner.sdkContext.getContext().openFileOutput(fileName, Context.MODE_WORLD_READABLE);

								owner.logger.verbose(String.format("APK cache file created: '%1$s'", file.getAbsolutePath()));

								// Progress is downloaded bytes over total size as a whole percent:
								// 250000 of 1000000 bytes publishes 25.
								this.publishProgress(new Double(((double) totalDownloaded / downloadSize) * 100.0).intValue());

								// bytes already fetched by the downloader are still in its buffer
								int downloaded;
								// If the downloader has read nothing yet, the first chunk is read
								// here; otherwise its buffer already holds totalDownloaded bytes,
								// which the loop writes first.
								if (totalDownloaded <= 0) {
									downloaded = this.downloader.getInputStream().read(this.downloader.getBuffer());
									totalDownloaded += downloaded;

									this.publishProgress(new Double(((double) totalDownloaded / downloadSize) * 100.0).intValue());
								} else {
									downloaded = totalDownloaded;
								}

								// Each pass writes the current chunk, then reads the next one; a
								// read of -1 marks end of stream and ends the loop.
								while (downloaded != -1) {
									appStream.write(this.downloader.getBuffer(), 0, downloaded);
									downloaded = this.downloader.getInputStream().read(this.downloader.getBuffer());
									totalDownloaded += downloaded;

									this.publishProgress(new Double(((double) totalDownloaded / downloadSize) * 100.0).intValue());
								}

								// Publishes a final 100 so the display ends complete whatever the
								// last computed percentage was.
								this.publishProgress(100);

								if (downloadArgs != null && downloadArgs.length() > 0) {
									// get the package name from the downloaded file
									// and store the download args for it
									PackageManager packageManager;
									DBAdapterAppData data = null;
									PackageInfo packageInfo;

									packageManager = owner.sdkContext.getContext().getPackageManager();
									// The package name is read from the downloaded archive itself
									// and becomes the key for the stored download args.
									packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_META_DATA);
									data = new DBAdapterAppData(owner.sdkContext.getContext());

									try {
										data.downloadArgsUpsert(packageInfo.packageName, downloadArgs);
									} finally {
										if (data != null) {
											data.close();
											data = null;
										}
									}
								}
							}
						} catch (Exception ex) {
							// The partial file is removed, then the exception is rethrown to the
							// outer catch, which returns a null intent.
							if (file != null) {
								file.delete();
							}
							throw ex;
						} finally {
							if (appStream != null) {
								try {
									appStream.flush();
									appStream.close();
								} catch (Exception ex) {
									// ignore
								}
							}

							// Marks the file for deletion when the VM exits.
							if (file != null) {
								file.deleteOnExit();
							}
						}

						// Uses a view intent with the APK MIME type so the system package
						// installer handles the local file.
						result = new Intent(Intent.ACTION_VIEW);
						result.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
				}
			} catch (Throwable e) {
				// Any failure in the background work is logged and turns the result into null.
				owner.logger.error("eception:" + e.getLocalizedMessage());
				result = null;
			}

			return result;
		}

		/**
		 * Runs on the UI thread and uses only the first published value.
		 */
		protected void onProgressUpdate(Integer... values) {
			try {
				int progress = values[0];

				if (owner.progressBar != null) {
					owner.progressBar.setProgress(progress);
				}

				if (owner.statusText != null) {
					owner.statusText.setText(progress + "%");
				}
			} catch (Throwable e) {
				owner.logger.error("eception:" + e.getLocalizedMessage());
			}
		}

		/**
		 * Starts the intent only if the task succeeded and a context exists; the finally block
		 * closes the downloader whether or not the start worked.
		 */
		protected void onPostExecute(Intent intent) {
			try {
				if (this.succeeded) {
					if (owner.sdkContext != null)
						owner.sdkContext.getContext().startActivity(intent);
				}
			} catch (Throwable e) {
				owner.logger.error("exception:" + e.getLocalizedMessage());
			} finally {
				if (this.downloader != null) {
					try {
						this.downloader.close();
					} catch (Throwable ignore) {
						owner.logger.error("eception:" + ignore.getLocalizedMessage());
					}
				}
			}
		}
	}
}
