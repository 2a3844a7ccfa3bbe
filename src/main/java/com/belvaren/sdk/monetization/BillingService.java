/*
 * Connects the app to the Market in-app billing service, or to a local test service when
 * useTestService is set, and turns its replies and broadcasts into PurchaseRecord callbacks.
 * Requests wait in the static pendingRequests queue until onServiceConnected stores the binder and
 * submits them in order. sendBundle then routes each bundle to whichever connection is active.
 * onStart dispatches incoming intents by action: signed purchase data is parsed, reported to
 * purchaseObserver and acknowledged, response codes are matched through requestsById, and other
 * actions go to PayPalHandler. All of this state is static, so every instance of the service
 * shares it.
 */
package com.belvaren.sdk.monetization;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belvaren.sdk.monetization.googleinapp.InAppPurchase;
import com.belvaren.sdk.monetization.googleinapp.InAppPurchaseState;
import com.belvaren.sdk.monetization.googleinapp.ResponseCodes;
import com.belvaren.sdk.monetization.googleinapp.SecurityNonces;
import com.belvaren.sdk.monetization.googleinapp.test.AndroidMarketServiceTest;
import com.belvaren.sdk.monetization.googleinapp.test.TestBinder;
import com.belvaren.sdk.monetization.paypal.PayPalHandler;
import com.market.billing.aidl.MarketBillingApi;
import com.market.billing.aidl.MarketBillingApiStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {

    /**
     * Must be set before binding, because it picks the bind target in bindToMarketService and the
     * connection field that onServiceConnected fills and sendBundle reads.
     */
    public static boolean useTestService = false;

    /**
     * Set in onServiceConnected and cleared by onServiceDisconnected or resetMarketService; null
     * means there is no live connection.
     */
    static MarketBillingApi marketService;

    static AndroidMarketServiceTest testMarketService;

    public static Class serviceClass = null;

    /**
     * FIFO of BillingRequest objects waiting for a connection; onServiceConnected drains it from
     * the head, and a request leaves the queue only after its submit succeeds.
     */
    static LinkedList pendingRequests = new LinkedList();

    /**
     * Maps a request id (as a Long) to its BillingRequest so a later RESPONSE_CODE broadcast can
     * find the request; onStart removes the entry once that response is handled.
     */
    static HashMap requestsById = new HashMap();

    /**
     * Gives this object a base context so it can be used outside the normal service lifecycle;
     * this must happen before anything that needs a Context, such as bindService or
     * getApplicationContext.
     */
    public final void setContext(Context context) {
        attachBaseContext(context);
    }

    public final boolean checkBillingSupported() {
        Log.d("MONETIZATION", "checkBillingSupported and runRequest");
        return new CheckBillingSupportedRequest(this).runRequest();
    }

    /**
     * Precondition: onServiceConnected must already have filled the field that matches
     * useTestService; otherwise the call dereferences null.
     */
    static Bundle sendBundle(Bundle bundle) throws RemoteException {
        if (!BillingService.useTestService) {
            return marketService.sendBillingRequest(bundle);
        } else {
            return testMarketService.sendBillingRequest(bundle);
        }
    }

    private boolean confirmNotifications(int startId, String[] notifyIds) {
        Log.d("MONETIZATION", "confirmNotifications and runRequest");
        return new ConfirmNotificationsRequest(this, startId, notifyIds).runRequest();
    }

    /**
     * Binds with BIND_AUTO_CREATE, either to the test service class inside the app or to the
     * Market billing bind action. The connection arrives later in onServiceConnected, so true only
     * means the bind was accepted. A SecurityException is logged and reported as false.
     */
    final boolean bindToMarketService() {
        try {
            Log.i("MONETIZATION", "binding to Market billing service");
            boolean bindResult = useTestService ?
                    bindService(new Intent(getApplicationContext(), AndroidMarketServiceTest.class), this, Context.BIND_AUTO_CREATE) :
                    bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND"), this, Context.BIND_AUTO_CREATE);
            if (bindResult) {
                return true;
            } else {
                Log.e("MONETIZATION", "Could not bind to billing service.");
                return false;
            }
        } catch (SecurityException e) {
            Log.e("MONETIZATION", (new StringBuilder("Security exception: ")).append(e).toString());
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("MONETIZATION", "Billing service connected");
        if (useTestService) {
            testMarketService = ((TestBinder)service).service;
        } else {
            marketService = MarketBillingApiStub.asInterface(service);
        }
        // -1 means nothing was submitted, so stopSelf is skipped when the queue was empty.
        int lastStartId = -1;
        do {
            BillingRequest request;
            while ( (request =(BillingRequest)pendingRequests.peek()) != null) {
                if (request.submit()) {
                    pendingRequests.remove();
                    if (lastStartId < request.getStartId()) {
                        lastStartId = request.getStartId();
                    }
                } else {
                    // the request could not be sent, so bind again and keep the queue
                    bindToMarketService();
                    return;
                }
            }
            if (lastStartId >= 0) {
                Log.i("MONETIZATION", (new StringBuilder("stopping service, startId: ")).append(lastStartId).toString());
                stopSelf(lastStartId);
            }
            return;
        } while (true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w("MONETIZATION", "Billing service disconnected");
        marketService = null;
        testMarketService = null;
    }

    static void resetMarketService() {
        marketService = null;
        testMarketService = null;
    }

    static void resetRequests() {
        pendingRequests.clear();
        requestsById.clear();
    }

    /**
     * Receives every PurchaseRecord built in this class. When it is null no record is delivered,
     * but notifications are still confirmed; unbindMarketService sets it to null.
     */
    static com.belvaren.sdk.monetization.googleinapp.BillingObserver purchaseObserver;

    public static void setPurchaseObserver(com.belvaren.sdk.monetization.googleinapp.BillingObserver observer) {
        purchaseObserver = observer;
    }

    /**
     * Parses the signed data through SecurityNonces.parseSignedData, and a null result drops the
     * broadcast: nothing is reported or confirmed. For each purchase it collects the notification
     * id and, if an observer is set, sends a record. In that record the signature is stored in
     * errorMessage and the raw signed data in receipt. All collected ids are then confirmed in one
     * request that carries the caller's startId.
     */
    private void handlePurchaseData(int startId, String signedData, String signature) {
        Log.i("MONETIZATION", signedData);
        ArrayList purchases = SecurityNonces.parseSignedData(signedData, signature);
        if (purchases != null) {
            ArrayList stringIds = new ArrayList();
            for (Iterator iter = purchases.iterator(); iter.hasNext();) {
                InAppPurchase purchase = (InAppPurchase)iter.next();
                if (purchase.notificationId != null) {
                    stringIds.add(purchase.notificationId);
                }
                if (purchaseObserver != null) {
                    PurchaseRecord record = new PurchaseRecord();
                    record.currency = purchase.currency;
                    record.productId = purchase.productId;
                    record.paymentMethod = PaymentMethod.GOOGLE_APP_IN;
                    record.transactionId = purchase.transactionId;

                    PurchaseState purchaseState = null;
                    InAppPurchaseState inAppPurchaseState = purchase.purchaseState;
                    // The table turns the enum ordinal into a fixed case number, so the switch
                    // does not depend on declaration order: PURCHASED gives 1, CANCELED 2 and
                    // REFUNDED 3. USER_CANCELLED gives 4, which has no case, so it falls to
                    // default and the record keeps a null purchaseState.
                    switch (getPurchaseStateOrdinals()[inAppPurchaseState.ordinal()]) {
                        case 1:
                            purchaseState = PurchaseState.MONEY_CHARGED;
                            break;
                        case 2:
                            purchaseState=PurchaseState.CANCELLED;
                            break;
                        case 3:
                            purchaseState = PurchaseState.REFUNDED;
                            break;
                        default:
                            Log.e("MONETIZATION", "getPaymentState: undefined purchaseState: "+inAppPurchaseState);
                            break;

                    }
                    record.purchaseState = purchaseState;
                    record.timestamp = purchase.timestamp;
                    record.errorMessage = signature;
                    record.receipt = signedData;
                    purchaseObserver.onPurchaseRecord(record);

                }
            }

            // A confirm request goes out only when at least one purchase carried a notification
            // id.
            if (!stringIds.isEmpty()) {
                confirmNotifications(startId, (String[])stringIds.toArray(new String[stringIds.size()]));
            }
        }
    }
    /**
     * Lazily built cache of ordinal-to-case numbers for the switch in handlePurchaseData.
     */
    private static int[] purchaseStateOrdinals;
    /**
     * Builds the table once and caches it. Each entry is set in its own try, so a constant missing
     * at runtime (NoSuchFieldError) leaves its slot at 0, and the switch sends 0 to default.
     */
    static private int[] getPurchaseStateOrdinals() {
        int ai[] = purchaseStateOrdinals;
        if (ai != null) {
            return ai;
        }
        ai = new int[InAppPurchaseState.values().length];
        try { ai[InAppPurchaseState.CANCELED.ordinal()] = 2; } catch (NoSuchFieldError ignored) {}
        try { ai[InAppPurchaseState.PURCHASED.ordinal()] = 1; } catch (NoSuchFieldError ignored) {}
        try { ai[InAppPurchaseState.REFUNDED.ordinal()] = 3; } catch (NoSuchFieldError ignored) {}
        try { ai[InAppPurchaseState.USER_CANCELLED.ordinal()] = 4; } catch (NoSuchFieldError ignored) {}
        purchaseStateOrdinals = ai;
        return ai;
    }

    /**
     * Clears the observer first so no further records reach it. unbindService throws if this
     * object is not bound; that is caught and logged, so calling this twice is harmless.
     */
    public final void unbindMarketService() {
        purchaseObserver=null;
        try {
            unbindService(this);
        } catch (Exception ignored) {
            Log.w("MONETIZATION", "Service already unbinded");
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        String[] notifyIds;
        String s;

        if (intent == null){
            Log.w("MONETIZATION", "BillingService received null intent");
            return;
        }

        try {
            String action = intent.getAction();
            Log.i("MONETIZATION", (new StringBuilder("BillingService onStart action: ")).append(action).toString());
            if ("com.example.dungeons.CONFIRM_NOTIFICATION".equals(action)) {
                // The confirm action carries a string array of ids, and all of them are
                // acknowledged in one request.
                notifyIds = intent.getStringArrayExtra("notification_id");
                confirmNotifications(startId, notifyIds);
            } else if ("com.example.dungeons.GET_PURCHASE_INFORMATION".equals(action)) {
                // The purchase-information action carries a single id, which is wrapped in a
                // one-element array for the request.
                notifyIds = new String[1];
                notifyIds[0] = intent.getStringExtra("notification_id");
                Log.d("MONETIZATION", "getPurchaseInformation and runRequest");
                new GetPurchaseInformationRequest(this, startId, notifyIds).runRequest();
            } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
                s = intent.getStringExtra("inapp_signed_data");
                String s1 = intent.getStringExtra("inapp_signature");
                handlePurchaseData(startId, s, s1);
            } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
                // request_id defaults to -1, and response_code defaults to RESULT_ERROR's ordinal,
                // so a broadcast with no extras reads as an error for id -1.
                long requestId = intent.getLongExtra("request_id", -1);
                int responseCodeIndex = intent.getIntExtra("response_code", ResponseCodes.RESULT_ERROR.ordinal());
                ResponseCodes responseCode = ResponseCodes.fromCode(responseCodeIndex);


                BillingRequest request = (BillingRequest)requestsById.get(Long.valueOf(requestId));
                if (request != null) {
                    Log.d("MONETIZATION", (new StringBuilder(String.valueOf(request.getClass().getSimpleName()))).append(": ").append(responseCode).toString());

                    PurchaseRecord record = new PurchaseRecord();
                    record.paymentMethod = PaymentMethod.GOOGLE_APP_IN;
                    // Only failure codes produce a record: user cancel becomes CANCELLED, while
                    // item unavailable, service unavailable, developer error and generic error all
                    // become FAILED. Any other code sends nothing. These records carry only the
                    // payment method and state, with no product or transaction id.
                    if (responseCode.equals(ResponseCodes.RESULT_USER_CANCELED)) {
                        record.purchaseState = PurchaseState.CANCELLED;
                        if (purchaseObserver!=null) purchaseObserver.onPurchaseRecord(record);
                    } else if (responseCode.equals(ResponseCodes.RESULT_ITEM_UNAVAILABLE)) {
                        record.purchaseState = PurchaseState.FAILED;
                        if (purchaseObserver!=null) purchaseObserver.onPurchaseRecord(record);
                    } else if (responseCode.equals(ResponseCodes.RESULT_SERVICE_UNAVAILABLE)) {
                        record.purchaseState = PurchaseState.FAILED;
                        if (purchaseObserver!=null) purchaseObserver.onPurchaseRecord(record);
                    } else if (responseCode.equals(ResponseCodes.RESULT_DEVELOPER_ERROR)) {
                        record.purchaseState = PurchaseState.FAILED;
                        if (purchaseObserver!=null) purchaseObserver.onPurchaseRecord(record);
                    } else if (responseCode.equals(ResponseCodes.RESULT_ERROR)) {
                        record.purchaseState = PurchaseState.FAILED;
                        if (purchaseObserver!=null) purchaseObserver.onPurchaseRecord(record);
                    }


                }
                // Removed whether or not a request matched, so each id is handled at most once.
                requestsById.remove(Long.valueOf(requestId));
            } else if ("com.belvaren.sdk.monetization.NOTIFIED_SDK_SERVER".equals(action)) {
                // Forwards the server-notification result, with the success flag defaulting to
                // false and the PurchaseRecord serialized under "info", to the observer.
                boolean successful = intent.getBooleanExtra("successful", false);
                String description = intent.getStringExtra("description");
                PurchaseRecord purchaseRecord = (PurchaseRecord)intent.getSerializableExtra("info");

                if (purchaseObserver!=null) purchaseObserver.onSdkServerNotified(successful, purchaseRecord);

            } else {
                // actions not handled here go to the other payment handler
                PayPalHandler.handleEvent(getApplicationContext(), action, intent);
            }
        } catch (Exception exception) {
            Log.e("MONETIZATION", "onStart: ", exception);
        }
    }

}
