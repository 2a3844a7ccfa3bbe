// Stand-in for the billing SDK's market billing constants.
package com.belvaren.sdk.monetization.googleinapp;

public final class BillingConstants {

    public static final long NO_REQUEST_ID = -1L;
}
