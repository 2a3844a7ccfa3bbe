/*
 * Serializable reduced form of PurchaseRecord that keeps only the transaction and product IDs, the
 * purchase state and the payment method.
 */
package com.belvaren.sdk.monetization;

import java.io.Serializable;

public final class PurchaseSummary implements Serializable {

    public String transactionId;

    public String productId;

    public PurchaseState purchaseState;

    public PaymentMethod paymentMethod;

}
