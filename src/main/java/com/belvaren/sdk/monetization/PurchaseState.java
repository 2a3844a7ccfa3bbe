package com.belvaren.sdk.monetization;

/**
 * Purchase state notified via listener
 */
public enum PurchaseState {

	UNDEFINED,
	/**
	 * Payment confirmed.
	 */
	MONEY_CHARGED,
	/**
	 * Purchase confirmed.
	 */
	PURCHASE_CONFIRMED,
	/**
	 * After payment, we receive error from it
	 */
	UNABLE_TO_RECEIVE_CONFIRM,
	/**
	 * User or someone else cancelled purchase
	 */
	CANCELLED,
	/**
	 * Purchase refunded
	 */
	REFUNDED,
	/**
	 * Failed to charge money
	 */
	FAILED,

}
