package com.beltetor.sdk.transaction;

import android.util.Log;

import java.util.Date;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of a transaction: runs a request and processes its response.
 */
public abstract class BaseTransaction {

	protected Error error;
	protected JSONObject response;
	protected long startTime;
	protected long endTime;
	protected long duration;
	protected int statusCode;
	
	/**
	 * The status codes returned from the server, where the first index is the
	 * statusCode and the second is statusDetailCode
	 * 
	 * @return The integer array of status codes
	 * @throws JSONException
	 *             This is thrown when the response cannot be parsed as JSON
	 */
	public int[] getStatusCodes() throws JSONException {
		final int[] codes = new int[2];
		// response must be set first. Missing fields stay 0, and statusDetailCode is read only
		// when statusCode exists, so {"statusDetailCode":5} gives [0, 0].
		if (response.has("statusCode")) {
			codes[0] = response.getInt("statusCode");
			if (response.has("statusDetailCode")) {
				codes[1] = response.getInt("statusDetailCode");
			}
		}
		return codes;
	}

	/**
	 * Verify the status code
	 */
	protected void throwOnError() throws ClientProtocolException {
		// Only exactly 200 passes. Other success codes such as 204 also throw.
		if (statusCode != HttpStatus.SC_OK) {
			throw new ClientProtocolException("Status code " + statusCode
					+ "!=" + HttpStatus.SC_OK);
		}
	}
	
	protected long getDateInMilliseconds(){
		
		return new Date().getTime();
	}
	
	protected void onError(Error e) {
		error = e;
	}
	
	public void processResponse(StringBuffer json){
		
	}

	protected void onResponseComplete() {
		if (error != null) {
			Log.e("OnResponseComplete",
					"Transaction exception in " + this.getClass().getName()
					+ " reason: " + error.getMessage());
		}
	}
	
	/**
	 * run the request
	 */
	public abstract StringBuffer run();

}
