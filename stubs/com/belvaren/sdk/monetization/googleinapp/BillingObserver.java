// Stand-in for the billing SDK's observer of market billing results.
package com.belvaren.sdk.monetization.googleinapp;

import com.belvaren.sdk.monetization.PurchaseRecord;

public interface BillingObserver {

    void onPurchaseRecord(PurchaseRecord record);

    void onSdkServerNotified(boolean successful, PurchaseRecord record);
}
