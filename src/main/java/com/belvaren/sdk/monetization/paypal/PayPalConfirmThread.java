package com.belvaren.sdk.monetization.paypal;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvaren.sdk.monetization.BillingService;
import com.belvaren.sdk.monetization.MonetizationSettings;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.PurchaseState;

final class PayPalConfirmThread extends Thread{
	private final String eventId;
	private final String payKey;
	private final Context context;

	PayPalConfirmThread(Context context, String eventId, String payKey){
		this.context = context;
		this.eventId = eventId;
		this.payKey = payKey;
	}
	
	@Override
	public final void run() {
		synchronized(PayPalHandler.lock){
			MonetizationSettings api = new MonetizationSettings(context);
			String imei = api.getDeviceImei();
			
			String url = api.getServerUrl();

			url += "/api1/billing/get_payment_status?event_id=" + eventId;
			url += "&MNC=" + api.getMobileNetworkCode();
			url += "&MCC=" + api.getMobileCountryCode();
			url += "&imei=" + api.getDeviceImei();

			for (int i = 0; i <= 12; i++) {
				if (PayPalHandler.cancelled)
					break;

				Log.i("MONETIZATION", "calling http checking for paypal: " + eventId);
				if (PayPalHandler.isPaymentConfirmed(url)) {
					Log.i("MONETIZATION", "checkTransactionByHttp: received ok for http (paypal)");

					PaymentInfo cr = new PaymentInfo();

					cr.paymentType = PaymentMethod.PAYPAL;
					cr.status = PurchaseState.PURCHASE_CONFIRMED; 
					cr.eventId = eventId;
					cr.payKey = payKey;

					Intent confirmIntent = new Intent("com.belvaren.sdk.monetization.PAYPAL.CONFIRM_EVENT");
					confirmIntent.setClass(context, BillingService.class);
					confirmIntent.putExtra("info", cr);
					context.startService(confirmIntent);

					return;
				} else {
					try {
						Thread.sleep(5000L);
					} catch (InterruptedException e) {
					}
				}
			}

			PaymentInfo cr = new PaymentInfo();

			cr.paymentType = PaymentMethod.PAYPAL;
			cr.status = PurchaseState.UNABLE_TO_RECEIVE_CONFIRM;
			cr.eventId = eventId;
			cr.payKey = payKey;

			Intent confirmIntent = new Intent("com.belvaren.sdk.monetization.PAYPAL.CONFIRM_EVENT");
			confirmIntent.setClass(context, BillingService.class);
			confirmIntent.putExtra("info", cr);
			context.startService(confirmIntent);
		}
	}
}
