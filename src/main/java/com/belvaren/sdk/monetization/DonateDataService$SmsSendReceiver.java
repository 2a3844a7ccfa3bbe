package com.belvaren.sdk.monetization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DonateDataService$SmsSendReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("MONETIZATION", (new StringBuilder("SMS onReceive: ")).append(getResultCode()).toString());
        boolean isSmsError = false;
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

    final DonateDataService service;
    PurchaseListener purchaseListener;

    public DonateDataService$SmsSendReceiver(DonateDataService donatedataservice, PurchaseListener purchaseListener1)
    {
        super();
        service = donatedataservice;
        purchaseListener = purchaseListener1;
    }
}
