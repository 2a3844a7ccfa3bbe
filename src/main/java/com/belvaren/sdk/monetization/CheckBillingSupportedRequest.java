/*
 * Asks the billing service whether in-app billing is supported. executeRequest builds the common
 * bundle, sends it through BillingService.sendBundle, logs the decoded response code and returns
 * NO_REQUEST_ID, which the base class's submit stores in requestsById only if it is not negative.
 */
package com.belvaren.sdk.monetization;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.belvaren.sdk.monetization.googleinapp.BillingConstants;
import com.belvaren.sdk.monetization.googleinapp.ResponseCodes;

/**
 * A request to check whether in-app billing is supported.
 * 
 *
 */
final class CheckBillingSupportedRequest extends BillingRequest {

        public CheckBillingSupportedRequest(BillingService service) {
            // -1: this request has no start ID
            super(service, -1);
        }
        @Override
        protected long executeRequest() throws RemoteException {
            Log.d("MONETIZATION", "CheckBillingSupported.run");
            Bundle request = createBundle("CHECK_BILLING_SUPPORTED");
            Bundle response = BillingService.sendBundle(request);
            // The decoded code is only logged; no caller or listener receives it from here.
            ResponseCodes result = ResponseCodes
                    .fromCode(response.getInt("RESPONSE_CODE"));
            Log.i("MONETIZATION", "CheckBillingSupported response code: " + result);
            return BillingConstants.NO_REQUEST_ID;
        }
    }
