// Stand-in for the billing SDK's market response codes: the ordinal is the code the market sends.
package com.belvaren.sdk.monetization.googleinapp;

public enum ResponseCodes {

    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    public static ResponseCodes fromCode(int code) {
        ResponseCodes[] values = values();
        return code < 0 || code >= values.length ? RESULT_ERROR : values[code];
    }
}
