package com.belvaren.sdk.monetization;

/**
 * Runs a background task for the donate service so that the UI thread is not blocked.
 */
final class DonateDataWorker extends Thread {
	private final PurchaseListener listener;
	final DonateDataService service;
	private final Object payload;

    DonateDataWorker(DonateDataService service, Object payload, PurchaseListener listener) {
        super();
        this.service = service;
        this.payload = payload;
        this.listener = listener;
    }

    @Override
    public void run() {
        synchronized (DonateDataService.storeLock) {
            DonateDataService.sendSms(service, payload, listener);
            // process all payment status
            if (!DonateDataService.smsHttpEnabled) {
                DonateDataService.processSmsStatuses(service);
            }
        }
    }

}
