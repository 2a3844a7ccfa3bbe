package com.beltetor.sdk.rewards;

import com.beltetor.sdk.listener.PageListener;

public interface RewardPageListener extends PageListener, PurchaseListener {
	  /**
     * Called when the reward page item is selected.
     */
    public void onRewardSelected();
}
