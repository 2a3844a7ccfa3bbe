/*
 * Serializable record of one purchase: IDs, currency, receipt, state, payment method, timestamp
 * and error message. All fields are public and mutable.
 */
package com.belvaren.sdk.monetization;

import java.io.Serializable;

public final class PurchaseRecord implements Serializable {

    public String transactionId;

    public String productId;

    public String currency;

    public String receipt;

    public PurchaseState purchaseState;

    public PaymentMethod paymentMethod;

    public long timestamp;

    public String errorMessage;
}
