// Stand-in for the billing SDK's market purchase states.
package com.belvaren.sdk.monetization.googleinapp;

public enum InAppPurchaseState {

    PURCHASED,
    CANCELED,
    REFUNDED,
    USER_CANCELLED
}
