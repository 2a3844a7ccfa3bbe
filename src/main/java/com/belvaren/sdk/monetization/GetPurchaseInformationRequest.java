/*
 * Requests details of the purchases named by notification IDs. executeRequest creates a fresh
 * nonce, sends it with the IDs in a GET_PURCHASE_INFORMATION bundle and returns the response's
 * REQUEST_ID. The nonce is kept in a field so that onRemoteException can remove it again if
 * sending throws.
 */
package com.belvaren.sdk.monetization;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.belvaren.sdk.monetization.googleinapp.BillingConstants;
import com.belvaren.sdk.monetization.googleinapp.SecurityNonces;

/**
 * A request to get information about past purchases.
 * 
 *
 */
final class GetPurchaseInformationRequest extends BillingRequest {
	/**
	 * Assigned on each executeRequest call before the bundle is sent. It stays 0 until the first
	 * call.
	 */
	long nonce;
	final String[] notifyIds;

        public GetPurchaseInformationRequest(
                BillingService service, int startId, String[] notifyIds) {
            super(service, startId);
            this.notifyIds = notifyIds;
        }

        @Override
        protected void onRemoteException(RemoteException e) {
            super.onRemoteException(e);
            // The base handling resets the market service first. Then the nonce from this attempt
            // is removed from SecurityNonces.
            SecurityNonces.removeNonce(nonce);
        }

        @Override
        protected long executeRequest() throws RemoteException {
            Log.d("MONETIZATION", "GetPurchaseInformation.run");
            nonce = SecurityNonces.generateNonce();
            Bundle request = createBundle("GET_PURCHASE_INFORMATION");
            request.putLong("NONCE", nonce);
            request.putStringArray("NOTIFY_IDS", notifyIds);
            Bundle response = BillingService.sendBundle(request);
            verifyResponseCode(response);
            return response.getLong("REQUEST_ID",
                    BillingConstants.NO_REQUEST_ID);
        }
    }
