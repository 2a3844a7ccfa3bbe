package com.belvaren.sdk.monetization;

/**
 * Payment selection method
 */
public enum PaymentMethod {

	SMS,
    GOOGLE_APP_IN,
    PAYPAL

}
