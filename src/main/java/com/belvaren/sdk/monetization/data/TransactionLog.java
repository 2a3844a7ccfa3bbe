package com.belvaren.sdk.monetization.data;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.belvaren.sdk.monetization.MonetizationSettings;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.exception.MonetizationException;
import com.belvaren.sdk.monetization.exception.PromotionIdException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionLog {
	private MonetizationSettings api;
	private Context context;

	public TransactionLog(Context context) {
		this.context = context;
		api = new MonetizationSettings(context);
	}

	public static void writeLog(Context context, PaymentMethod pMethod, String status) {
		LogDatabase billingDb = new LogDatabase(context);

		try {
			String paymentMethod = pMethod != null ? pMethod.toString() : "undefined";
			billingDb.addLog(paymentMethod, null, status, true);
		} finally {
			billingDb.close();
		}
	}

	public static void writeLogEntry(Context context, String paymentMethod, String type, String text, boolean finished) {
		LogDatabase billingDb = new LogDatabase(context);

		try {
			billingDb.addLog(paymentMethod, type, text, finished);
		} finally {
			billingDb.close();
		}
	}

	private boolean sendLogToServer(String text) {
		if (text == null)
			return false;

		String url = api.getServerUrl() + "/transaction/clientlogs?";

		String phoneNumber = api.getPhoneNumber();
		String imei = api.getDeviceImei();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("phone_number", phoneNumber));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("accounts", api.getAccountNamesJoined("")));
		params.add(new BasicNameValuePair("log", text));

		try {
			params.add(new BasicNameValuePair("promotion", api.getPromotionId()));
		} catch (PromotionIdException e) {
			Log.e("MONETIZATION", "TransactionLog.httpRequestForSendLog: " + e.toString());
		}
		
		params.add(new BasicNameValuePair("vers", String.valueOf(6)));

		String response = "";
		try {
			response = api.httpPost(url, params);
			if (response == null)
				return false;

		} catch (MonetizationException e) {
			Log.i("MONETIZATION", "TransactionLog.httpRequestForSendLog: " + e.getMessage());
			return false;
		}

		String status = "";
		try {
			JSONObject jObject = new JSONObject(response);
			status = jObject.getString("result").toString();

		} catch (JSONException e) {
			Log.e("MONETIZATION", "TransactionLog: httpRequestForSendLog get JSON object error: " + e.toString());
		} catch (Exception e) {
			Log.e("MONETIZATION", "TransactionLog: httpRequestForSendLog get JSON object error: " + e.toString());
		}

		if (status.toLowerCase().equals("ok")) {
			return true;
		} else {
			Log.i("MONETIZATION", "TransactionLog httpRequestForSendLog received answer: " + status.toLowerCase());
			return false;
		}
	}

	public final void sendLogsToServer() {
		LogDatabase billingDb = new LogDatabase(context);
		Map<Long, String> logs = new HashMap<Long, String>();
		String compressedLogs = null;

		try {
			logs = billingDb.getLogs();
			if (logs.size() == 0)
				return;

			StringBuffer sb = new StringBuffer();
			for (Long i : logs.keySet()) {
				String log = logs.get(i);

				sb.append(log);
				sb.append("\n");
			}

			try {
				byte[] input = EncodingUtils.getBytes(sb.toString(), "UTF-8");

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(baos);
				gz.write(input);
				gz.finish();
				baos.close();
				byte[] output = baos.toByteArray();

				gz.close();

				compressedLogs = new String(Base64.encode(output, Base64.NO_WRAP));

			} catch (IOException e) {
				Log.e("MONETIZATION", "TransactionLog sendLogsToServer(): " + e.toString());
			}

			if (compressedLogs == null)
				return;

		} finally {
			billingDb.close();
		}

		Boolean res = false;
		if (compressedLogs != null)
			res = sendLogToServer(compressedLogs);

		if (res) {
			billingDb = new LogDatabase(context);

			try {
				for (Long i : logs.keySet()) {
					billingDb.deleteLog(i);
				}

			} finally {
				billingDb.close();
			}
		}
	}
	
	public final void logEntry(String paymentMethod, String type, String text, boolean finished) {
		writeLogEntry(context, paymentMethod, type, text, finished);
	}
}
