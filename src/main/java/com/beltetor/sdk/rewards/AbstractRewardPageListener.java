/*
 * Implements RewardPageListener's callbacks as empty methods, so a subclass overrides only the
 * events it handles.
 */
package com.beltetor.sdk.rewards;

public class AbstractRewardPageListener implements RewardPageListener {

	@Override
	public void onPageOpen() {

	}

	@Override
	public void onRewardSelected() {

	}

	@Override
	public void onPageClose() {

	}

	@Override
	public void onPageCanceled() {

	}

	@Override
	public void onPurchaseSucceeded(String productId, int cost, String transactionId) {

	}

	@Override
	public void onPurchaseFailed(String productId, int cost) {

	}

}
