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
	public void onPurchaseSucceeded(String itemName, int credits, String url) {

	}

	@Override
	public void onPurchaseFailed(String itemName, int credits) {

	}

}
