/*
 * Runs SMS payments and decides when each one has succeeded. A SEND_COMMAND start intent packs the
 * phone, body, uuid and meta info into ContentValues and passes them, with purchaseListener, to a
 * DonateDataWorker thread. sendSms takes such an event, sends the text, registers receivers for
 * the sent and delivery broadcasts, adds the uuid to the shared smsStatusStore and records the
 * transaction in TariffDatabase. A uuid collects up to three confirmations: a reply SMS (the
 * ANSWER action), a "confirmed" answer from the server's payment-status endpoint, and a delivery
 * report. processSmsStatuses polls the store, asks the server and, once enough flags are set or
 * the deadline passes, sends the outcome back to this service as a CONFIRM_EVENT start intent.
 * onStart passes that outcome to purchaseListener. httpClient and statusReporter are created in
 * onBind and onStart, and the static helpers need them to exist first.
 */
package com.belvaren.sdk.monetization;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;

import com.belvaren.sdk.monetization.exception.MonetizationException;
import com.belvaren.sdk.monetization.sms.SmsStatusStore;
import com.belvaren.sdk.monetization.data.TariffDatabase;
import com.belvaren.sdk.monetization.data.TransactionLog;

import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DonateDataService extends Service {
    static final Object storeLock = new Object();
    /**
     * Refreshed on every onStart from isServerNotificationForbidden; when true, a MONEY_CHARGED
     * event also produces a PURCHASE_CONFIRMED callback.
     */
    static boolean smsHttpEnabled;
    /**
     * Shared by the service, both receivers and the polling loop; entries are keyed by the uuid
     * from the send command.
     */
    public static SmsStatusStore smsStatusStore = new SmsStatusStore();
    private static final Object serviceLock = new Object();
    /**
     * Created in onBind and again on every onStart; isSmsConfirmedByHttp reads the server URL, the
     * network and country codes and the device IMEI from it, and sends the GET through it.
     */
    private MonetizationSettings httpClient;
    /**
     * Same lifecycle as httpClient; every status step of an SMS payment is written through it.
     */
    TransactionLog statusReporter;

    private final DonateDataBinder binder;

    /**
     * Read by onStart when it hands work to the worker and reports outcomes; the receivers instead
     * keep the listener they were given when they were registered.
     */
    public static PurchaseListener purchaseListener;

    public DonateDataService() {
        super();
        binder = new DonateDataBinder(this);
    }

    // Polls the tracked SMS statuses and reports the ones that are resolved or have timed out
    static void processSmsStatuses(DonateDataService service) {
        // Makes at most 25 passes, 5 seconds apart, so it waits about 125 seconds plus request
        // time in total, and it stops early once the store holds no uuids. It blocks the calling
        // thread the whole time, and it makes network calls, so Android requires it to run off the
        // main thread.
        for (int attempt = 0; attempt <= 24; attempt++) {
            Set uuids = smsStatusStore.getUuids();
            if (uuids == null || uuids.size() == 0) {
                break;
            }
            for (String uuid : (Set<String>) uuids) {
                // Rechecked because a receiver can remove a uuid between passes. When both the
                // answer and the HTTP flags are set, the uuid is closed as a success, with only a
                // log entry and no event.
                if (smsStatusStore.contains(uuid)) {
                    boolean resolved;
                    if (smsStatusStore.isAnswerConfirmed(uuid) && smsStatusStore.isHttpConfirmed(uuid)) {
                        Log.d("MONETIZATION", "Statuses:  http-yes,answer_sms-yes  delete from tray");
                        service.statusReporter.logEntry(PaymentMethod.SMS.toString(), uuid,
                                "Statuses:  http-yes,answer_sms-yes  delete from tray. Success", false);
                        smsStatusStore.remove(uuid);
                        resolved = true;
                    } else {
                        // Before the deadline nothing is decided, and the uuid waits for the next
                        // pass or for an HTTP confirmation below.
                        long deadline = smsStatusStore.getDeadline(uuid).getTime();
                        if (new Date().getTime() > deadline) {
                            Log.d("MONETIZATION", "Statuses:  waited time is over");
                            service.statusReporter.logEntry(PaymentMethod.SMS.toString(), uuid, "Statuses:  waited time is over", false);
                            PurchaseSummary summary = new PurchaseSummary();
                            summary.paymentMethod = PaymentMethod.SMS;
                            summary.transactionId = uuid;
                            summary.productId = smsStatusStore.getMetaInfo(uuid);
                            Intent intent = new Intent("com.belvaren.sdk.monetization.SMS.CONFIRM_EVENT");
                            intent.setClass(service.getApplicationContext(), DonateDataService.class);
                            // After the deadline the flags pick the outcome. Answer without HTTP
                            // gives UNABLE_TO_RECEIVE_CONFIRM. HTTP without answer gives
                            // MONEY_CHARGED. Neither, but delivered, gives MONEY_CHARGED followed
                            // by UNABLE_TO_RECEIVE_CONFIRM. Neither and not delivered gives
                            // CANCELLED. Each of these removes the uuid.
                            if (!smsStatusStore.isHttpConfirmed(uuid) && smsStatusStore.isAnswerConfirmed(uuid)) {
                                Log.d("MONETIZATION", "Statuses:  http-no, answer_sms-yes");
                                service.statusReporter.logEntry(PaymentMethod.SMS.toString(), uuid, "Statuses:  http-no, answer_sms-yes", false);
                                summary.purchaseState = PurchaseState.UNABLE_TO_RECEIVE_CONFIRM;
                                summary.productId = smsStatusStore.getMetaInfo(uuid);
                                intent.putExtra("info", summary);
                                service.startService(intent);
                                smsStatusStore.remove(uuid);
                                resolved = true;
                            } else if (smsStatusStore.isHttpConfirmed(uuid) && !smsStatusStore.isAnswerConfirmed(uuid)) {
                                Log.d("MONETIZATION", "Statuses:  http-yes, answer_sms-no");
                                service.statusReporter.logEntry(PaymentMethod.SMS.toString(), uuid, "Statuses:  http-yes, answer_sms-no", false);
                                summary.purchaseState = PurchaseState.MONEY_CHARGED;
                                intent.putExtra("info", summary);
                                service.startService(intent);
                                smsStatusStore.remove(uuid);
                                resolved = true;
                            } else if (!smsStatusStore.isHttpConfirmed(uuid) && !smsStatusStore.isAnswerConfirmed(uuid)
                                    && smsStatusStore.isDeliveryConfirmed(uuid)) {
                                Log.d("MONETIZATION", "Statuses:  http-no, answer_sms-no, deliver-yes");
                                service.statusReporter.logEntry(PaymentMethod.SMS.toString(), uuid,
                                        "Statuses:  http-no, answer_sms-no, deliver-yes", false);
                                summary.purchaseState = PurchaseState.MONEY_CHARGED;
                                intent.putExtra("info", summary);
                                service.startService(intent);
                                // The same summary and intent are filled again and started a
                                // second time, so the listener sees two state changes in a row for
                                // one uuid.
                                summary.purchaseState = PurchaseState.UNABLE_TO_RECEIVE_CONFIRM;
                                intent.putExtra("info", summary);
                                service.startService(intent);
                                smsStatusStore.remove(uuid);
                                resolved = true;
                            } else if (!smsStatusStore.isHttpConfirmed(uuid) && !smsStatusStore.isAnswerConfirmed(uuid)
                                    && !smsStatusStore.isDeliveryConfirmed(uuid)) {
                                Log.d("MONETIZATION", "Statuses:  http-no, answer_sms-no, deliver-no");
                                service.statusReporter.logEntry(PaymentMethod.SMS.toString(), uuid,
                                        "Statuses:  http-no, answer_sms-no, deliver-no", false);
                                summary.purchaseState = PurchaseState.CANCELLED;
                                intent.putExtra("info", summary);
                                service.startService(intent);
                                smsStatusStore.remove(uuid);
                                resolved = true;
                            } else {
                                resolved = false;
                            }
                        } else {
                            resolved = false;
                        }
                    }
                    // For every uuid still open and not yet HTTP-confirmed, the server is asked on
                    // each pass. A "confirmed" answer sets the HTTP flag, sends a
                    // PURCHASE_CONFIRMED event and marks the transaction confirmed in the
                    // database. The uuid stays in the store until a later pass finds the answer
                    // flag or reaches the deadline.
                    if (!resolved && !smsStatusStore.isHttpConfirmed(uuid) && service.isSmsConfirmedByHttp(uuid)) {
                        Log.i("MONETIZATION", "checkTransactionByHttp: received ok for http (sms)");
                        Log.d("MONETIZATION", "Statuses:  set http-yes");
                        service.statusReporter.logEntry(PaymentMethod.SMS.toString(), uuid, " sms confirmed by http ", false);
                        smsStatusStore.setHttpConfirmed(uuid);
                        String metaInfo = smsStatusStore.getMetaInfo(uuid);
                        PurchaseSummary confirmed = new PurchaseSummary();
                        confirmed.paymentMethod = PaymentMethod.SMS;
                        confirmed.purchaseState = PurchaseState.PURCHASE_CONFIRMED;
                        confirmed.transactionId = uuid;
                        confirmed.productId = metaInfo;
                        Intent intent = new Intent("com.belvaren.sdk.monetization.SMS.CONFIRM_EVENT");
                        intent.setClass(service.getApplicationContext(), DonateDataService.class);
                        intent.putExtra("info", confirmed);
                        service.startService(intent);
                        TariffDatabase database = new TariffDatabase(service.getApplicationContext());
                        // Closed in finally, so the database is released even when
                        // confirmTransaction throws.
                        try {
                            database.confirmTransaction(uuid);
                        } finally {
                            database.close();
                        }
                    }
                }
            }
            try {
                // An interrupt is swallowed; it only cuts the current wait short, and the loop
                // goes on.
                Thread.sleep(5000L);
            } catch (InterruptedException ignored) {}
        }
    }

    // Sends the SMS described by the event and starts tracking its status
    static void sendSms(DonateDataService service, Object event, PurchaseListener listener) {
        // event must be ContentValues with the keys phone, body, uuid and meta_info, as onStart
        // builds for SEND_COMMAND; anything else fails this cast.
        ContentValues values = (ContentValues) event;
        String phone = values.getAsString("phone");
        String body = values.getAsString("body");
        String uuid = values.getAsString("uuid");
        String metaInfo = values.getAsString("meta_info");
        Intent sentIntent = new Intent("com.belvaren.sdk.monetization.SMS_SENT_ACTION");
        // The uuid travels in both broadcast intents, so a result can be tied to its message.
        sentIntent.putExtra("sms_uuid", uuid);
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(service, 0, sentIntent, 0);
        Intent deliverIntent = new Intent("com.belvaren.sdk.monetization.SMS_DELIVER");
        deliverIntent.putExtra("sms_uuid", uuid);
        PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(service, 0, deliverIntent, 0);
        SmsManager.getDefault().sendTextMessage(phone, null, body, sentPendingIntent, deliverPendingIntent);
        Log.d("MONETIZATION", "Statuses:  add new " + uuid);
        // Tracking starts once the send call returns; the sent and delivery results arrive later
        // on the receivers registered below.
        smsStatusStore.add(uuid, metaInfo);
        service.statusReporter.logEntry(PaymentMethod.SMS.toString(), uuid, " send sms ", false);
        // Each send registers its own pair of receivers on the service; the delivery receiver
        // unregisters itself after a successful report.
        service.registerReceiver(new SmsSendReceiver(service, listener),
                new IntentFilter("com.belvaren.sdk.monetization.SMS_SENT_ACTION"));
        service.registerReceiver(new SmsDeliverReceiver(service, uuid, listener),
                new IntentFilter("com.belvaren.sdk.monetization.SMS_DELIVER"));
        TariffDatabase database = new TariffDatabase(service.getApplicationContext());
        try {
            // Stores the uuid with its meta info; processSmsStatuses later marks it confirmed
            // through confirmTransaction.
            database.addTransaction(uuid, metaInfo, null);
        } finally {
            database.close();
        }
    }

    /**
     * Builds a GET URL from the server base plus
     * "/api1/billing/get_payment_status?event_id=<uuid>&MNC=..&MCC=..&imei=..". A request failure
     * is logged and returns false. A body that is not JSON, or has no "result" key, leaves
     * newResult empty and also returns false. Only "confirmed", in any letter case, returns true.
     * For example, {"result":"Confirmed"} returns true and {"result":"pending"} returns false.
     */
    final boolean isSmsConfirmedByHttp(String eventSmsId)  {
        String eventId = eventSmsId;
        String serverUrl = httpClient.getServerUrl();
        String eventIdUrl = (new StringBuilder(String.valueOf(serverUrl))).append("/api1/billing/get_payment_status?event_id=").append(eventId).toString();
        String mncUrl = (new StringBuilder(eventIdUrl)).append("&MNC=").append(httpClient.getMobileNetworkCode()).toString();
        String mccUrl = (new StringBuilder(mncUrl)).append("&MCC=").append(httpClient.getMobileCountryCode()).toString();
        String imeiUrl = (new StringBuilder(mccUrl)).append("&imei=").append(httpClient.getDeviceImei()).toString();
        String resp;
        // Starts empty, so a parse failure falls through to the false branch.
        String newResult="";
        try {
            resp=httpClient.httpGet(imeiUrl);
        } catch (MonetizationException ioe) {
            Log.e("MONETIZATION","Donate Data Service: getSmsResultFromHttp error: "+ioe.toString());
            statusReporter.logEntry(PaymentMethod.SMS.toString(),eventId,"Donate Data Service: getSmsResultFromHttp error: "+ioe.toString(),true);
            return false;
        }
        try {
            JSONObject jObject = new JSONObject(resp);
            newResult = jObject.getString("result").toString();
        }  catch (JSONException ieje) {
            Log.e("MONETIZATION","Donate Data Service: getSmsResultFromHttp get JSON object error: "+ieje.toString());
            statusReporter.logEntry(PaymentMethod.SMS.toString(),eventId,"Donate Data Service: getSmsResultFromHttp get JSON object error: "+ieje.toString(),true);
        }catch (Exception je) {
            Log.e("MONETIZATION","Donate Data Service: getSmsResultFromHttp get JSON object error: "+je.toString());
            statusReporter.logEntry(PaymentMethod.SMS.toString(),eventId,"Donate Data Service: getSmsResultFromHttp get JSON object error: "+je.toString(),true);
        }
        if (newResult.toLowerCase().equals("confirmed")) {
            statusReporter.logEntry(PaymentMethod.SMS.toString(),eventId," http: confirmed ",false);
            return true;
        } else {
            Log.i("MONETIZATION", "received answer: "+newResult.toLowerCase());
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        httpClient = new MonetizationSettings(getApplicationContext());
        statusReporter = new TransactionLog(getApplicationContext());
        return binder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent == null) {
            Log.w("MONETIZATION", "DonateDataService received null insteand intent. Skipping");
            return;
        }
        httpClient = new MonetizationSettings(getApplicationContext());
        statusReporter = new TransactionLog(getApplicationContext());
        smsHttpEnabled =  httpClient.isServerNotificationForbidden();
        try {
            String action= intent.getAction();
            Log.i("MONETIZATION", "DonateDataService action: "+action);
            // A reply SMS counts only if it reads "ok <uuid>" and the store already tracks that
            // uuid. For example, "ok abc1" with abc1 tracked sets smsGuid to abc1. Any other text
            // leaves smsGuid null, and that null is what the store calls below receive. The
            // listener hears MONEY_CHARGED only when the uuid exists.
            if ("com.belvaren.sdk.monetization.SMS.ANSWER".equals(action)) {
                Log.d("MONETIZATION","DonateDataService onStart(): sms received ");
                String answer = intent.getStringExtra("message");
                String smsGuid = null;
                if (answer!=null) {
                    String[] answerValues = answer.split(" ");
                    if (answerValues.length>=2 && answerValues[0].equals("ok") && DonateDataService.smsStatusStore.contains(answerValues[1]))
                        smsGuid = answerValues[1];
                }

                DonateDataService.smsStatusStore.getMetaInfo(smsGuid);
                Log.d("MONETIZATION","Statuses:  set answer_sms-yes");
                DonateDataService.smsStatusStore.setAnswerConfirmed(smsGuid);
                Log.i("MONETIZATION","MONEY_CHARGED: onReceive sms: "+answer+", guid="+smsGuid);
                boolean guidExists = DonateDataService.smsStatusStore.contains(smsGuid);
                this.statusReporter.logEntry(PaymentMethod.SMS.toString(),smsGuid,"MONEY_CHARGED: onReceive sms: "+answer+"; guid exist="+guidExists+", has purchaseListener="+(purchaseListener!=null?"yes":"no"),false);

                if (guidExists && purchaseListener!=null)
                    purchaseListener.onPurchaseStateChanged(PurchaseState.MONEY_CHARGED);

            }

            // A separate if rather than else-if, so an ANSWER intent is also checked here, and it
            // matches neither branch.
            if ("com.belvaren.sdk.monetization.SMS.SEND_COMMAND".equals(action)) {
                ContentValues newEvent = new ContentValues();
                newEvent.put("phone", intent.getStringExtra("phone"));
                newEvent.put("body", intent.getStringExtra("body"));
                newEvent.put("uuid", intent.getStringExtra("uuid"));
                newEvent.put("meta_info", intent.getStringExtra("meta_info"));
                // The actual send happens on a worker thread, which is given the listener that is
                // current now.
                new DonateDataWorker(this, newEvent,purchaseListener).start();
            } else if ("com.belvaren.sdk.monetization.SMS.RECEIVING_INFO".equals(action) || "com.belvaren.sdk.monetization.SMS.CONFIRM_EVENT".equals(action)) {
                // Both the RECEIVING_INFO action and the internal CONFIRM_EVENT action carry a
                // PurchaseSummary under "info", and its state goes straight to the listener.
                PurchaseSummary purchaseSummary = (PurchaseSummary)intent.getSerializableExtra("info");
                if (purchaseListener!=null)
                    purchaseListener.onPurchaseStateChanged(purchaseSummary.purchaseState);
                if (DonateDataService.smsHttpEnabled && purchaseSummary.purchaseState.equals(PurchaseState.MONEY_CHARGED) && purchaseListener!=null)
                    purchaseListener.onPurchaseStateChanged(PurchaseState.PURCHASE_CONFIRMED);
            }
       }   catch (Exception e) {
            Log.e("MONETIZATION", " DonateDataService exception: ", e);
        }

    }

    /**
     * Handles the sent-status broadcast. -1 is Activity.RESULT_OK; 1 to 4 are the SmsManager send
     * errors (generic failure, radio off, null PDU, no service). On one of those errors, if the
     * uuid is tracked, it is removed and the listener is told CANCELLED; any other code changes
     * nothing.
     */
    public static class SmsSendReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("MONETIZATION", (new StringBuilder("SMS onReceive: ")).append(getResultCode()).toString());
            boolean isSmsError = false;
            // The uuid comes from the broadcast extras, since this receiver holds none of its own.
            String smsUuid = (String)intent.getSerializableExtra("sms_uuid");
            switch(getResultCode())
            {
            case -1: 
                break;

            case 1:
                isSmsError = true;
                break;

            case 2:
                isSmsError = true;
                break;

            case 3:
                isSmsError = true;
                break;

            case 4:
                isSmsError = true;
                break;
            }
            if(isSmsError && DonateDataService.smsStatusStore.contains(smsUuid))
            {
                Log.d("MONETIZATION", "Statuses:  remove status from hash, sms isn't sent");
                service.statusReporter.logEntry(PaymentMethod.SMS.toString(), smsUuid,"Statuses:  sms isn't sent",false);
                DonateDataService.smsStatusStore.remove(smsUuid);
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseStateChanged(PurchaseState.CANCELLED);
                }
            }
        }

        /**
         * Used to reach statusReporter, so onBind or onStart must have run before a broadcast
         * arrives.
         */
        final DonateDataService service;
        PurchaseListener purchaseListener;

        public SmsSendReceiver(DonateDataService service, PurchaseListener purchaseListener)
        {
            super();
            this.service = service;
            this.purchaseListener = purchaseListener;
        }
    }

    /**
     * Handles delivery reports. -1 sets the delivery flag and unregisters this receiver; 0 removes
     * the uuid and tells the listener CANCELLED; any other code is ignored. A delivery broadcast
     * reaches every delivery receiver still registered, and the store is updated with the uuid
     * taken from the intent.
     */
    public static class SmsDeliverReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("MONETIZATION", (new StringBuilder("SMS Deliver onReceive: ")).append(getResultCode()).toString());
            String smsUuid = (String)intent.getSerializableExtra("sms_uuid");
            // Logged for every report, whatever the result code.
            service.statusReporter.logEntry(PaymentMethod.SMS.toString(), smsUuid," deliver receiver: sms delivered ",false);
            switch(getResultCode())
            {
            case -1: 
                Log.i("MONETIZATION", (new StringBuilder("Delivered sms: ")).append(this.smsUuid).toString());
                Log.d("MONETIZATION", "Statuses:  set delivery-yes");
                DonateDataService.smsStatusStore.setDeliveryConfirmed(smsUuid);
                service.unregisterReceiver(this);
                break;

            case 0: 
                Log.d("MONETIZATION", "Statuses:  remove status from hash, delivery-no");
                DonateDataService.smsStatusStore.remove(smsUuid);
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseStateChanged(PurchaseState.CANCELLED);
                }
                break;

            default:
                return;
            }
        }

        final DonateDataService service;
        PurchaseListener purchaseListener;
        /**
         * The uuid given at registration; only the delivery log line reads it.
         */
        String smsUuid;

        public SmsDeliverReceiver(DonateDataService service, String smsUuid, PurchaseListener purchaseListener)
        {
            super();
            this.service = service;
            this.purchaseListener = purchaseListener;
            this.smsUuid = smsUuid;
        }
    }

}
