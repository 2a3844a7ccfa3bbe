package com.belvaren.sdk.monetization.paypal;

import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.PurchaseState;

import java.io.Serializable;

public final class PaymentInfo implements Serializable {
	public PaymentMethod paymentType;
	public PurchaseState status;
	public String eventId;
	public String payKey;
}
