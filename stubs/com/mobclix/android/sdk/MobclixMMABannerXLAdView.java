// Stand-in for the ad SDK's large banner view (the plain ad view stand-in).
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(final Context context) {
		super(context);
	}
}
