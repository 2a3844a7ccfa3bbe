package com.belvaren.sdk.monetization;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.belvaren.sdk.monetization.googleinapp.ResponseCodes;

/**
 * Base class for a Market billing request. Subclasses implement executeRequest().
 * If the request cannot be sent immediately, it is queued and sent later, after
 * the service has bound to the Market billing service.
 */
abstract class BillingRequest {
    // The service that started this request. We use it to send the request to Market.
    final BillingService service;
    // The ID returned from sending the request to Market. This is used to
    // correlate Market's response with this request.
    protected long requestId;
    // The start ID this request was created with, or -1.
    private final int startId;

    /**
     * @param service     the service that started this request. We use it to send the request via the service.
     * @param startId     the start ID this request was created with, or -1
     */
    public BillingRequest(BillingService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    /**
     * @param response  response bundle from the billing service
     */
    protected static void verifyResponseCode(Bundle response) {
		ResponseCodes result = ResponseCodes
				.fromCode(response.getInt("RESPONSE_CODE"));
    }

    /**
     * Gets the start ID.
     *
     * @return the start ID this request was created with
     */
    public final int getStartId() {
        return startId;
    }

    /**
     * Creates a new bundle that contains the common values used in service requests.
     *
     * @param method the name of the request
     * @return a Bundle
     */
    protected final Bundle createBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.getPackageName());
        return request;
    }

    /**
     * This is called if we receive a RemoteException when sending a billing request.
     * This will only be called if the exception is thrown. If execution of the request
     * is deferred (e.g. because we have to first bind to the Market service and wait
     * for that connection to be established), this will not be called.
     * <p/>
     * The default implementation assumes that the remote service has died, so it
     * resets the Market billing service and the pending requests.
     */
    protected void onRemoteException(RemoteException e) {
        Log.w("MONETIZATION",
                "remote billing service crashed: " +
                        e.toString());
        BillingService.resetMarketService();
        BillingService.resetRequests();
    }

    /**
     * Runs the request, either by sending it to Market or by queuing it so that
     * it is sent later, after we bind to the MarketBillingService.
     */
    public final boolean runRequest() {
        Log.d("MONETIZATION", "BillingRequest.runRequest");
        if (submit()) {
            return true;
        }
        // The request was not sent because we're not connected to Market. Bind to
        // the Market service; the request will be executed after the connection is set up.
        if (service.bindToMarketService()) {
            BillingService.pendingRequests.add(this);
            return true;
        } else {
            Log.w("MONETIZATION", "Unable to connect billing market service");
            return false;
        }
    }

    /**
     * Sends the request to Market.
     *
     * @return true if successfully sent; false if not
     */
    public final boolean submit() {
        try {
            if (BillingService.marketService != null || BillingService.testMarketService != null) {
                requestId = executeRequest();
                if (requestId >= 0) {
                    BillingService.requestsById.put(requestId, this);
                }
                return true;
            }
        } catch (RemoteException e) {
            onRemoteException(e);
        }
        return false;
    }

    /**
     * Executes the request.
     *
     * @return the request ID associated with the request, or
     * NO_REQUEST_ID if the request was successful but no ID was assigned.
     * @throws RemoteException if a remote exception happens
     */
    protected abstract long executeRequest() throws RemoteException;
}
