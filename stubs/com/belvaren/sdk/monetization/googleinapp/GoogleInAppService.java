// Stand-in for the billing SDK's market in-app client: hands BillingService's results on to the purchase listener.
package com.belvaren.sdk.monetization.googleinapp;

import android.content.Context;

import com.belvaren.sdk.monetization.BillingService;
import com.belvaren.sdk.monetization.PurchaseListener;
import com.belvaren.sdk.monetization.PurchaseRecord;

public final class GoogleInAppService implements BillingObserver {

    private final PurchaseListener listener;

    public GoogleInAppService(Context context, PurchaseListener listener) {
        this.listener = listener;
    }

    public final void initialize() {
        BillingService.setPurchaseObserver(this);
    }

    @Override
    public void onPurchaseRecord(PurchaseRecord record) {
        if (listener != null && record.purchaseState != null)
            listener.onPurchaseStateChanged(record.purchaseState);
    }

    @Override
    public void onSdkServerNotified(boolean successful, PurchaseRecord record) {
    }
}
