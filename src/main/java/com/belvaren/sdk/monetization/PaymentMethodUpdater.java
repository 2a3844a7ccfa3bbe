/*
 * Fetches the currencies that have an available payment method for this device and replaces the
 * stored list in TariffDatabase. The URL adds MNC, MCC, IMEI and promotion parameters to the
 * server path. A missing promotion ID or a failed request is logged and returns before the
 * database is touched. Clearing happens only after the response parses as a JSON array, so
 * malformed JSON leaves the old list. A non-string element throws after the clear, and that is
 * logged.
 */
package com.belvaren.sdk.monetization;

import android.content.Context;
import android.util.Log;

import com.belvaren.sdk.monetization.data.TariffDatabase;
import com.belvaren.sdk.monetization.exception.MonetizationException;
import com.belvaren.sdk.monetization.exception.PromotionIdException;

import org.json.JSONArray;
import org.json.JSONException;

public final class PaymentMethodUpdater {
	
	public static void updatePaymentMethods(Context context) {
		final String PAYMENT_METHOD_URL = "/api1/update/get_available_payment_methods?";
		MonetizationSettings settings = new MonetizationSettings(context);
		String url = settings.getServerUrl() + PAYMENT_METHOD_URL;
		url += "MNC=" + settings.getMobileNetworkCode();
		url += "&MCC=" + settings.getMobileCountryCode();
		url += "&imei=" + settings.getDeviceImei();
		try {
			// get promotionId
			String promotionId = settings.getPromotionId();	
			url += "&promotion=" + promotionId;
		} catch (PromotionIdException e) {
			Log.w("MONETIZATION", "updatePaymentMethods: unable to get promotion id", e); 
			return;
		}
		String res;
		try {
			res = MonetizationSettings.httpGet(url);
		} catch (MonetizationException e) {
			Log.e("MONETIZATION", "updatePaymentMethods, unable to receive http result: " + e.toString());
			return;
		}
		
		// parse object
		synchronized ("SMS_TARIFF_DB_UPDATE_MUTEX") {			
			TariffDatabase db = new TariffDatabase (context);
			try {
				JSONArray received = new JSONArray (res);
				db.clearCurrencies();
				
				for (int i = 0; i < received.length(); i++) {
					db.addCurrency((String)received.get(i));
				}		
			} catch (JSONException e) {
				Log.e("MONETIZATION", "UpdateTariffs, updateCurrencies: " + e.toString());
			} catch (Exception e) {
				Log.e("MONETIZATION", "UpdateTariffs, updateCurrencies: " + e.toString());
			} finally {
				db.close();
			}
		}		
	}

}
