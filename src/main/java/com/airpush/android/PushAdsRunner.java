/*
 * Runnable that, when run, calls loadpage on the PushAds instance it was constructed with.
 */
package com.airpush.android;

final class PushAdsRunner implements Runnable {

    final PushAds pushAds;

	PushAdsRunner(PushAds pushAds){
		this.pushAds = pushAds;
	}
	@Override
	public final void run(){
		pushAds.loadpage();
	}

}
