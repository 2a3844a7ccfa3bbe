/*
 * Background thread, started by MonetizationInitializer, that refreshes tariff data when
 * UpdateTariffs says an update is needed, and then refreshes the payment methods. Its logic
 * matches CoreTariffUpdateThread; only the owner type differs.
 */
package com.belvaren.sdk.monetization;

import android.content.Context;
import android.util.Log;

import com.belvaren.sdk.monetization.data.UpdateTariffs;

/**
 * Updates tariffs and payment methods in the background so that the UI thread is not blocked.
 */
final class InitializerTariffUpdateThread extends Thread {
	private final Context context;

    MonetizationInitializer owner;

    InitializerTariffUpdateThread(MonetizationInitializer owner, Context context) {
        super();

        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
    	try {
        	UpdateTariffs updater = new UpdateTariffs (context);
        	if (updater.needsUpdate()) {
        		updater.updateFromServer();
        		new PaymentMethodUpdater().updatePaymentMethods(context);
        	}        	
        } catch (Exception e) {
        	// Any failure is logged and the thread ends. Nothing is retried.
        	Log.e("MONETIZATION", "updateTariffs exception: " + e);
        }    	
    }
}
