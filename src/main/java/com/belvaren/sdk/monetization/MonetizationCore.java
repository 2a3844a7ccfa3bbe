/*
 * Facade built with one listener. The constructor creates the Google in-app, PayPal and SMS
 * handlers, which share that listener, and stores the server URL in a static cache. Unless
 * updatesDisabled is set, it also starts one thread that refreshes tariffs and payment methods and
 * one that uploads the transaction log. queryTariff opens a TariffDatabase on each call and closes
 * it afterwards.
 */
package com.belvaren.sdk.monetization;

import android.content.Context;

import com.belvaren.sdk.monetization.data.TariffDatabase;
import com.belvaren.sdk.monetization.exception.MonetizationException;
import com.belvaren.sdk.monetization.exception.PromotionIdException;
import com.belvaren.sdk.monetization.paypal.PayPalHandler;
import com.belvaren.sdk.monetization.googleinapp.GoogleInAppService;
import com.belvaren.sdk.monetization.sms.SmsService;

/**
 * Monetization entry point facade
 */
public final class MonetizationCore {

	PayPalHandler paypalService;

	private PurchaseListener listener;
	SmsService smsService;
    GoogleInAppService googleInAppService;
	private Context context;
	private MonetizationSettings settings;
	/**
	 * Static, so it holds the URL from the most recently constructed instance and is null before
	 * the first construction.
	 */
	private static String cachedServerUrl = null;
	
	/**
	 * Must be set before construction to suppress both background threads. Threads that have
	 * already started are not affected.
	 */
	public static boolean updatesDisabled = false;
	
	public MonetizationCore(PurchaseListener listener, Context context) throws PromotionIdException {
		super();
		this.listener = listener;
		this.context = context;
		this.settings = new MonetizationSettings (context);
        this.googleInAppService = new GoogleInAppService(context, listener);
		this.paypalService = new PayPalHandler(context, listener);
		this.smsService = new SmsService(context, listener);

		// set server url
		cachedServerUrl = new MonetizationSettings (context).getServerUrl();
		
		
		if (!updatesDisabled) {
			// run update payment methods
			new CoreTariffUpdateThread(this, context).start();

		}
		if (!updatesDisabled) {
			new CoreTransactionLogThread(this, context).start();

		}
	} 
	
	public static String getCachedServerUrl() {
		return MonetizationCore.cachedServerUrl;
	}

	public final PaymentOptions queryTariff(String currency, Integer amount, Integer minAmount, Integer maxAmount) {
		TariffDatabase db = new TariffDatabase (this.context);
		try {
			return db.query(currency, amount, minAmount, maxAmount);
		} finally {
			db.close();
		}
	}
	
	public final String sendSmsPayment(Integer tariffId, String receiver) throws MonetizationException {
		return this.smsService.sendPayment(tariffId, receiver);
	}
	
	/**
	 * Only the SMS service receives the new listener. The in-app service is re-initialized and
	 * PayPal polling is cancelled. The method always returns true.
	 */
	public final boolean registerListener(PurchaseListener listener) {
		this.smsService.setListener(listener);
		this.googleInAppService.initialize();
		PayPalHandler.cancelPolling();
		return true;
	}
}
