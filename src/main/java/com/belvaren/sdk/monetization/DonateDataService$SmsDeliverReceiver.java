package com.belvaren.sdk.monetization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DonateDataService$SmsDeliverReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("MONETIZATION", (new StringBuilder("SMS Deliver onReceive: ")).append(getResultCode()).toString());
        String smsUuid = (String)intent.getSerializableExtra("sms_uuid");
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
    String smsUuid;

    public DonateDataService$SmsDeliverReceiver(DonateDataService donatedataservice, String s, PurchaseListener purchaseListener1)
    {
        super();
        service = donatedataservice;
        purchaseListener = purchaseListener1;
        smsUuid = s;
    }
}
