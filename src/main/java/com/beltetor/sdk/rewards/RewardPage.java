/*
 * Shows the rewards page in a WebView inside a dialog and gives the rest of the SDK hooks to drive
 * that page. The constructor copies a jar from assets into the files directory, imports stored
 * package names and transactions, and creates a shared LibraryLoader once. It also reads the user
 * agent and, when network-state permission is held, registers a receiver that dismisses the dialog
 * when connectivity is lost. showPage builds the WebView, binds a JavaScript interface named
 * rewardPage and loads the page URL. The static webView field lets reload and the other page hooks
 * call the page's JavaScript from callers such as PackageMonitor and PurchaseItemTransaction.
 */
package com.beltetor.sdk.rewards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltetor.sdk.SdkContext;
import com.beltetor.sdk.rewards.storage.TransactionSync;
import com.beltetor.sdk.transaction.AppConfig;
import com.beltetor.sdk.transaction.AppUtils;
import com.beltetor.sdk.transaction.ClientParams;
import com.beltetor.sdk.transaction.Logger;
import com.beltetor.sdk.transaction.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Final, so its lifecycle of construct, showPage, then cancel or dismiss cannot be altered by
 * subclassing.
 */
public final class RewardPage {

	final SdkContext context;

	/**
	 * Null until showPage runs, so cancel and dismiss before that only unregister the network
	 * receiver.
	 */
	private GetJarRewardDialog dialog;
	
	/**
	 * Set and cleared from outside, for example by PurchaseItemTransaction when a response
	 * completes. This class only stores it.
	 */
	private boolean inPurchaseTransaction = false;

	/**
	 * Never changed in place. addListener and removeListener swap in a modified copy under
	 * listenersLock, so a list already handed to the dialog or the JavaScript interface keeps its
	 * contents.
	 */
	private ArrayList listeners = new ArrayList();

	private Object listenersLock = new Object();

	/**
	 * True only when storage exists and importTransactions reports false; see initStorage.
	 */
	private boolean firstTimeRun = false;

	private String userAgent;

	/**
	 * Empty until setUrl is called, and passed to AppUtils.buildPageUrl as the base for the page
	 * address.
	 */
	private String url = "";

	Logger logger = new Logger(this);
	
	/**
	 * Static and replaced by each showPage call, so the static reload and the page hooks always
	 * target the most recently shown page, from any RewardPage instance. It is null until the
	 * first showPage.
	 */
	static WebView webView;
	
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the NetworkInfo extra of a CONNECTIVITY_ACTION broadcast. On disconnection it
			// shows a toast and dismisses, which also unregisters this receiver.
			Bundle bundle = intent.getExtras();
			NetworkInfo info = (NetworkInfo)bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
			logger.info("network:" + info.toString());
			if (!info.isConnected()) {
				AppConfig.showToast(RewardPage.this.context.getContext(), "You must connect to a Wi-Fi or cellular data network for GetJar Rewards");
				RewardPage.this.dismiss();
			}
		}
	};

	/**
	 * Constructor for rewardPage that takes the SDK context. 
	 * 
	 * @param context
	 */
	public RewardPage(SdkContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Must have a valid context.");
		}
		this.context = context;
		
		// saveZJar runs first so the jar file exists for the check below. A failed copy throws
		// IllegalStateException out of the constructor.
		saveZJar();
		
		initStorage();
		
		//Load the ZJar
		File zJar = new File(this.context.getContext().getFilesDir().getPath(), "GetJarAndroidZ.jar");
		logger.debug("file location:" + zJar.getAbsolutePath());
		logger.debug("file exist:" + zJar.exists());
		if (zJar.exists()) {
			// The loader is kept in AppConfig and built only by the first RewardPage that finds
			// the jar; later instances reuse it.
			if (AppConfig.libraryLoader == null) {
				AppConfig.libraryLoader = new LibraryLoader(this.context.getContext(), zJar);
			}
		}
		
		
		try {				
      	    this.userAgent = ClientParams.getUserAgent(this.context.getContext());	    
        } catch(Exception ex) {
        	// Any failure reading the user agent is turned into an IllegalStateException, aborting
        	// construction after the jar copy and storage import have already run.
        	throw new IllegalStateException("Having problem at retrieving user agent from web kit.");
		}
		
		// Registration is guarded by the same permission check that cancel and dismiss use before
		// unregistering.
		if (AppUtils.hasPermission(this.context.getContext(), "android.permission.ACCESS_NETWORK_STATE")) {
			logger.debug("Network state permission is granted");
			registerNetworkChangeReceiver();
		}
	}
	
	/**
	 * Get shared storage initialized
	 */
	private void initStorage() {
	    // Without storage firstTimeRun stays false. With storage it is true only when
	    // importTransactions returns false, and that call is made twice, once for the log and once
	    // for the flag.
	    if (AppConfig.hasStorage(this.context.getContext())) {
	        logger.debug("initStorage1");
	        TransactionSync.importPackageNames(this.context.getContext());
	        logger.debug("found provider:" + TransactionSync.importTransactions(this.context.getContext()));
	        this.firstTimeRun = !TransactionSync.importTransactions(this.context.getContext());
	    } else {
	        this.firstTimeRun = false;
	    }
	}
	
	private void registerNetworkChangeReceiver() {
		this.context.getContext().registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	/**
	 * Asks the page in the web view to reload.
	 */
	public static void reload() {
		// Calls the page's GJ.reload function on the current web view, or only logs when no page
		// has been shown yet.
		if (webView != null) {
			webView.loadUrl("javascript:GJ.reload()");
		}else {
			Logger.logInfo("Web View is null");
		}
	}
	
	/**
	 * Copies the Z jar from the assets into the files directory.
	 */
	private void saveZJar() {
		try {
			logger.debug("file path:" + this.context.getContext().getFilesDir().getPath());
			File zJar = new File(this.context.getContext().getFilesDir().getPath(), "GetJarAndroidZ.jar");
			// Overwrites any existing copy on each construction. The loop copies 1024-byte chunks
			// and stops when read returns 0 or -1 at end of stream.
			OutputStream myOutput = new FileOutputStream(zJar);
	
			InputStream myInput = this.context.getContext().getAssets().open("GetJarAndroidZ.jar");
			
	        byte[] buffer = new byte[1024];  
	        int length;  
	        while ((length = myInput.read(buffer)) > 0) {  
	        	myOutput.write(buffer, 0, length);  
	        } 
	         
	        myOutput.close();  
	        myInput.close();
		} catch (FileNotFoundException e) {
			logger.warn(e.getLocalizedMessage());
			throw new IllegalStateException("Having problem retrieving user agent from web kit.");
		} catch (IOException e) {
			logger.warn(e.getLocalizedMessage());
			throw new IllegalStateException("Having problem retrieving user agent from web kit.");
		}
	}
	
	private void unregisterNetworkChangeReceiver() {
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, for example on a second dismiss after the network receiver already
			// dismissed. That exception is logged and ignored.
			this.context.getContext().unregisterReceiver(networkReceiver);
		}catch (IllegalArgumentException ex) {
			logger.debug(ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Adds an listener to listen to the callback events.
	 * 
	 * @param listener   This will listen to call back events.
	 */
	public final void addListener(final RewardPageListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("Must have a listener.");
		}

		// Copy-on-write under the lock; adding the same listener twice keeps both entries, so it
		// is notified twice.
		synchronized (this.listenersLock) {
			ArrayList _listeners = new ArrayList(this.listeners);

			_listeners.add(listener);

			this.listeners = _listeners;
		}
	}

	/**
	 * Cancels the reward page dialog.
	 */
	public final void cancel() {
		if (AppUtils.hasPermission(this.context.getContext(), "android.permission.ACCESS_NETWORK_STATE")) {
			logger.debug("Network state permission is granted");
			unregisterNetworkChangeReceiver();
		}
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * Dismisses the reward page dialog.
	 */
	public final void dismiss() {
		if (AppUtils.hasPermission(this.context.getContext(), "android.permission.ACCESS_NETWORK_STATE")) {
			logger.debug("Network state permission is granted");
			unregisterNetworkChangeReceiver();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Enable the purchase button on the page.
	 */
	public final void enablePurchase() {
		if (webView != null) {
			webView.loadUrl("javascript:GJ.enablePurchase()");
		}else {
			Logger.logInfo("Web View is null");
		}
	}

	/**
	 * Get Sdkcontext
	 * 
	 * @return SdkContext
	 */
	public final SdkContext getContext() {
		return this.context;
	}
	
	protected final boolean isFirstTimeRun() {
		logger.debug("First Time run:" + firstTimeRun);
		return this.firstTimeRun;
	}
	
	/**
	 * @return whether a purchase transaction is in progress
	 */
	public final boolean isInPurchaseTransaction() {
		return this.inPurchaseTransaction;
	}

	/**
	 * Tells the page that the purchase succeeded.
	 */
	public final void purchaseSuccessful() {
		if (webView != null) {
		webView.loadUrl("javascript:GJ.purchaseSuccessful()");
		}else {
			Logger.logInfo("Web View is null");
		}
	}
	
	/**
	 * Remove callback listener
	 * 
	 * @param listener  Registered listener to be removed
	 */
	public final void removeListener(final RewardPageListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("Must have a listener.");
		}

		synchronized (this.listenersLock) {
			// Only the first matching entry is removed, so a listener added twice stays registered
			// once.
			if (this.listeners.contains(listener)) {
				ArrayList _listeners = new ArrayList(this.listeners);

				_listeners.remove(listener);

				this.listeners = _listeners;
			}
		}
	}
	
	
	/**
	 * Marks whether a purchase transaction is in progress.
	 * 
	 * @param inPurchase
	 */
	public final void setInPurchaseTransaction(boolean inPurchase) {
		// Not synchronized; the flag is only stored here.
		this.inPurchaseTransaction = inPurchase;
	}
	
	/**
	 * Sets the url used when building the page url.
	 * 
	 * @param url
	 */
	public final void setUrl(final String url) {
		// Rejects null or empty; the stored value is used only by later showPage calls.
		if (StringUtil.isEmpty(url)) {
			throw new IllegalArgumentException("Must provide a non-null, non-empty url.");
		}
		
		this.url = url;
	}

	/**
	 * Displays the inventory page.
	 * 
	 * @param productId   Product Id 
	 * @param productName Product Name
	 * @param productDescription Product Description
	 * @param productCost Product cost to be listed on this page.
	 */
	public final void showPage(final String productId, final String productName, final String productDescription, final int productCost) {
		// Requires a non-empty id and name and a cost of zero or more. productDescription is
		// passed on unchecked.
		if (StringUtil.isEmpty(productId)) {
			throw new IllegalArgumentException("Must provide a non-null, non-empty product id.");
		}

		if (StringUtil.isEmpty(productName)) {
			throw new IllegalArgumentException("Must provide a non-null, non-empty product id.");
		}
		
		if (productCost < 0) {
			throw new IllegalArgumentException("Must provide a product cost zero or greater.");
			
		}
		
			logger.debug("android id:" + Secure.getString(this.context.getContext().getContentResolver(), Secure.ANDROID_ID));
			logger.debug("android id:" + AppConfig.hashValue(Secure.getString(this.context.getContext().getContentResolver(), Secure.ANDROID_ID)));
			// Each call creates a fresh WebView and dialog and replaces the static webView, so
			// hooks reach only the newest page.
			webView = new WebView(this.context.getContext());
			dialog = new GetJarRewardDialog(this.context.getContext(), webView);
			
			// The dialog and the JavaScript interface receive the current list object. Because add
			// and remove replace the field, listeners changed after showPage do not reach this
			// page.
			dialog.setListeners(this.listeners);
			
			// initialize the jsi module to feed the page.
			GetJarJavaScriptInterface jsi = new GetJarJavaScriptInterface(this.context, this, this.listeners, productId, productName, productDescription, productCost);  
			// Page scripts reach the Java object through the global name rewardPage.
			webView.addJavascriptInterface(jsi, "rewardPage");

			WebSettings ws = webView.getSettings();

			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			ws.setJavaScriptEnabled(true);
			ws.setRenderPriority(RenderPriority.HIGH);
			// The web view uses the user agent from SdkContext, while the page URL is built with
			// the one read from ClientParams in the constructor.
			ws.setUserAgentString(this.context.getUserAgent());
			// LOAD_NO_CACHE makes each load fetch the page again instead of showing a stale copy.
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			WebViewClient webViewClient = new WebViewClient() {
		        @Override
		        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        	logger.debug("error code:" + errorCode);
		        	logger.debug("error message:" + description);
		            super.onReceivedError(view, errorCode, description, failingUrl); 
		            // On a load error the web view switches to the bundled BadHtml.html asset.
		            webView.loadUrl("file:///android_asset/BadHtml.html");
		        }
		    }; 
			
			webView.setWebViewClient(webViewClient);
			
			logger.debug("userAgent:" + this.userAgent);
			logger.debug("outside url:" + this.url );
			String url = AppUtils.buildPageUrl(this.context, this.userAgent, this.url);
			
			logger.debug("url:" + url);			
			
			webView.loadUrl(url);

			// Blurs the activity behind the dialog before it is shown.
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			dialog.show();
	}
}
