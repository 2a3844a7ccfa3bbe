// Stand-in for the rewards SDK's purchase callbacks.
package com.beltetor.sdk.rewards;

public interface PurchaseListener {
	public void onPurchaseSucceeded(String productId, int cost, String transactionId);

	public void onPurchaseFailed(String productId, int cost);
}
