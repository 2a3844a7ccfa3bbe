package com.belvaren.sdk.monetization;

/**
 * React on changes in purchase state.
 * @see PurchaseState
 */
public interface PurchaseListener {

	void onPurchaseStateChanged(PurchaseState state);

}
