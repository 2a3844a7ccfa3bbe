// Stand-in for the rewards SDK's script bridge of the reward page: holds the page's product and listeners.
package com.beltetor.sdk.rewards;

import com.beltetor.sdk.SdkContext;

import java.util.ArrayList;

public final class GetJarJavaScriptInterface {
	final SdkContext context;
	final RewardPage rewardPage;
	final ArrayList listeners;
	final String productId;
	final String productName;
	final String productDescription;
	final int productCost;

	public GetJarJavaScriptInterface(final SdkContext context, final RewardPage rewardPage, final ArrayList listeners,
			final String productId, final String productName, final String productDescription, final int productCost) {
		this.context = context;
		this.rewardPage = rewardPage;
		this.listeners = listeners;
		this.productId = productId;
		this.productName = productName;
		this.productDescription = productDescription;
		this.productCost = productCost;
	}
}
