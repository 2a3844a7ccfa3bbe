package com.airpush.android;

/**
 * Runnable that calls the held PushAds' loadpage() on whatever thread runs it.
 */
final class PushAdsRunner implements Runnable {

    final PushAds pushAds;

	PushAdsRunner(PushAds pushadz){
		pushAds = pushadz;
	}
	@Override
	public final void run(){
		pushAds.loadpage();
	}

}
