package com.belvaren.sdk.monetization.paypal;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvaren.sdk.monetization.MonetizationSettings;
import com.belvaren.sdk.monetization.PurchaseListener;
import com.belvaren.sdk.monetization.PurchaseRecord;
import com.belvaren.sdk.monetization.PurchaseState;
import com.belvaren.sdk.monetization.exception.MonetizationException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayPalHandler {
	private static final Object confirmLock = new Object();
	static final Object lock = new Object();
	private static String paypalEmail = "payments@merchant.example";
	private static String secondaryEmail = "buyer@sandbox.example";
	private MonetizationSettings api = null;

	static Context context = null;
	static PurchaseListener listener = null;
	static Boolean busy = false;
	static Boolean ready = null;
	static boolean cancelled = false;
	
	public static String pendingPaymentId = null;

	/**
	 * Stops the background confirmation polling.
	 */
	public static boolean cancelPolling() {
		cancelled = true;
		return false;
	}

	public PayPalHandler(Context ctx, PurchaseListener lsnr) {
		context = ctx;
		listener = lsnr;
		api = new MonetizationSettings(context);
	}
	
	/**
	 * Проверяет сообщение о платеже и при наличии шлет в бэкграунд сигнал для проверки на сервере биллинга.
	 * @return Возвращается false если мы не обработали сообщение.
	 */
	public static boolean handleEvent(Context context, String action, Intent data) {
		boolean handled = false;

		if ("com.belvaren.sdk.monetization.PAYPAL_EVENT_RECEIVED".equals(action)) {

			boolean successful = data.getBooleanExtra("successful", false);
			String description = data.getStringExtra("description");
			String payKey = data.getStringExtra("payKey");
			String str = "invoice" + "." + payKey;
			
			PurchaseRecord cr = (PurchaseRecord) data.getSerializableExtra("info");

			String pendingId = pendingPaymentId;
			pendingPaymentId = null;

			Log.i("MONETIZATION", "paypal payment processed!");

			listener.onPurchaseStateChanged(cr.purchaseState);
			if (cr.purchaseState == PurchaseState.MONEY_CHARGED)
				(new PayPalConfirmThread(context, str, pendingId)).start();

			handled = true;
		}

		if ("com.belvaren.sdk.monetization.PAYPAL.CONFIRM_EVENT".equals(action)) {
			boolean successful = data.getBooleanExtra("successful", false);
			String description = data.getStringExtra("description");
			String payKey = data.getStringExtra("payKey");
			PaymentInfo cr = (PaymentInfo) data.getSerializableExtra("info");
			Log.i("MONETIZATION", "paypal payment processed!");
			listener.onPurchaseStateChanged(cr.status);
		}

		return handled;
	}
	
	/**
	 * Запрашивает на сервере, подтвержден ли платеж по PayPal.
	 * @param url - URL запроса.
	 * @return Возвращается просто ответ от сервера, true если он CONFIRMED, иначе false.
	 */
	static boolean isPaymentConfirmed(String url) {
		String response = "";

		try {
			response = MonetizationSettings.httpGet(url);

		} catch (MonetizationException e) {
			Log.e("MONETIZATION", "Donate Data Service: getSmsResultFromHttp error: " + e.toString());
			return false;
		}

		String status = "";

		try {
			JSONObject jObject = new JSONObject(response);
			status = jObject.getString("result").toString();
		} catch (JSONException e) {
			Log.e("MONETIZATION", "Donate Data Service: getPayPalResultFromHttp get JSON object error: " + e.toString());
		} catch (Exception e) {
			Log.e("MONETIZATION", "Donate Data Service: getPayPalResultFromHttp get JSON object error: " + e.toString());
		}

		if (status.toLowerCase().equals("confirmed")) {
			return true;
		} else {
			Log.i("MONETIZATION", "getPayPalResultFromHttp: received answer: " + status.toLowerCase());
			return false;
		}
	}
}
