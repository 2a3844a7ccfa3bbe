// Stand-in for the billing SDK's parsed market purchase: the fields BillingService reads.
package com.belvaren.sdk.monetization.googleinapp;

public final class InAppPurchase {

    public InAppPurchaseState purchaseState;

    public String notificationId;

    public String productId;

    public String transactionId;

    public String currency;

    public long timestamp;
}
