// Stand-in for the billing SDK's SMS payment client: sends the stored tariff's SMS through DonateDataService.
package com.belvaren.sdk.monetization.sms;

import android.content.Context;
import android.content.Intent;

import com.belvaren.sdk.monetization.DonateDataService;
import com.belvaren.sdk.monetization.PurchaseListener;
import com.belvaren.sdk.monetization.data.TariffDatabase;
import com.belvaren.sdk.monetization.exception.MonetizationException;

import java.util.UUID;

public final class SmsService {

    private final Context context;

    public SmsService(Context context, PurchaseListener listener) {
        this.context = context;
        setListener(listener);
    }

    public final void setListener(PurchaseListener listener) {
        DonateDataService.purchaseListener = listener;
    }

    /** Sends the SMS of the stored tariff and returns the uuid it is tracked under. */
    public final String sendPayment(Integer tariffId, String receiver) throws MonetizationException {
        TariffDatabase db = new TariffDatabase(context);
        String[] tariff;
        try {
            tariff = db.getTariff(tariffId);
        } finally {
            db.close();
        }
        if (tariff == null)
            throw new MonetizationException("No stored tariff " + tariffId);
        String uuid = UUID.randomUUID().toString();
        Intent intent = new Intent("com.belvaren.sdk.monetization.SMS.SEND_COMMAND");
        intent.setClass(context, DonateDataService.class);
        intent.putExtra("phone", tariff[0]);
        intent.putExtra("body", tariff[1] + " " + uuid + " " + receiver);
        intent.putExtra("uuid", uuid);
        intent.putExtra("meta_info", receiver);
        context.startService(intent);
        return uuid;
    }
}
