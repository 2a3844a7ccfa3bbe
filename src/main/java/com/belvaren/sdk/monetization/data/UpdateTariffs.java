package com.belvaren.sdk.monetization.data;

import android.content.Context;
import android.util.Log;

import com.belvaren.sdk.monetization.MonetizationSettings;
import com.belvaren.sdk.monetization.exception.MonetizationException;
import com.belvaren.sdk.monetization.exception.PromotionIdException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates currency rates and tariffs from the billing server.
 */
public final class UpdateTariffs {
	private Context context = null;
	private MonetizationSettings api = null;
	private String promotionId = "";

	/**
	 * Constructor.
	 * @param ctx Application Context
	 */
	public UpdateTariffs(Context ctx) {
		this.context = ctx;
		api = new MonetizationSettings(context);

		try {
			this.promotionId = api.getPromotionId();
		} catch (PromotionIdException e) {
			Log.e("MONETIZATION", "UpdateTariffs: unable to initialize PROMOTION_ID: " + e);
		}
	}

	/**
	 * Checks if we need synchronize with server.
	 * @return false or true
	 */
	public final boolean needsUpdate() {
		TariffDatabase db = new TariffDatabase(context);

		try {
			return db.isUpdateRequired(12, api.getMobileNetworkCode(), api.getMobileCountryCode());
		}
		finally {
			db.closeDatabase();
		}
	}

	/**
	 * Downloads currencies and tariffs from the server if an update is due.
	 */
	public final void updateFromServer() {
		if (!needsUpdate())
			return;

		String url = "";

		// update currencies
		url = api.getServerUrl() + "/api1/update/get_currencies?";
		url += "MNC=" + api.getMobileNetworkCode();
		url += "&MCC=" + api.getMobileCountryCode();
		url += "&imei=" + api.getDeviceImei();

		try {
			String response = api.httpGet(url);

			synchronized ("SMS_TARIFF_DB_UPDATE_MUTEX") {
				TariffDatabase db = new TariffDatabase(this.context);

				try {
					JSONArray curr = new JSONArray(response);
					if (curr.length() > 0) {
						db.clearCurrencies();
						db.setNetworkCodes(api.getMobileNetworkCode(), api.getMobileCountryCode());
					}

					for (int i = 0; i < curr.length(); i++) {
						JSONObject c = curr.getJSONObject(i);

						db.addCurrencyRate(c.getString("source_currency"), c.getDouble("source_value"),
								c.getString("destination_currency"), c.getDouble("destination_value"));
					}

				} catch (JSONException e) {
					Log.e("MONETIZATION", "UpdateTariffs, updateCurrencies: " + e.toString());
				} catch (Exception e) {
					Log.e("MONETIZATION", "UpdateTariffs, updateCurrencies: " + e.toString());
				} finally {
					db.closeDatabase();
				}
			}

		} catch (MonetizationException e) {
			Log.e("MONETIZATION", "UpdateTariffs, unable to receive http result: " + e.toString());
		}

		TariffDatabase db = new TariffDatabase(this.context);

		try {
			// update tariffs
			url = api.getServerUrl() + "/api1/update/get_tariffs?";
			url += "MNC=" + api.getMobileNetworkCode();
			url += "&MCC=" + api.getMobileCountryCode();
			url += "&imei=" + api.getDeviceImei();
			url += "&promotion=" + promotionId;

			try {
				String response = api.httpGet(url);

				try {
					JSONObject jObject = new JSONObject(response);
					String status = jObject.getString("successful").toString();

					if (!status.equals("false")) {
						JSONArray currencies = new JSONArray(jObject.getString("currencies"));
						applyTariffs(db, currencies);

					} else {
						Log.e("MONETIZATION", "UpdateTariffs, json processing error: " + jObject.getString("description").toString());
					}

				} catch (JSONException e) {
					Log.e("MONETIZATION", "UpdateTariffs, updateTariffs: " + e.toString(), e);
				} catch (Exception e) {
					Log.e("MONETIZATION", "UpdateTariffs, updateTariffs: " + e.toString(), e);
				}

			} catch (MonetizationException e) {
				Log.e("MONETIZATION", "UpdateTariffs, updateTariffs, http error: " + e.toString());
			}

		} finally {
			db.closeDatabase();
		}
	}

	/**
	 * Apply new tariffs to the local database.
	 * @param db - TariffDatabase object
	 * @param tariffs - JSONArray from Json object returned by Billing Server
	 * @throws JSONException 
	 */
	private void applyTariffs(TariffDatabase db, JSONArray tariffs) throws JSONException {
		synchronized ("SMS_TARIFF_DB_UPDATE_MUTEX") {
			
			if (tariffs.length() > 0) {
				db.clearTariffs();
				db.setNetworkCodes(api.getMobileNetworkCode(), api.getMobileCountryCode());
			}

			for (int i = 0; i < tariffs.length(); i++) {
				JSONObject t = tariffs.getJSONObject(i);

				db.addTariff(t.getString("prefix"), t.getInt("amount"), 
						t.getString("currency"), t.getString("service_number"));
			}
		}
	}
}
