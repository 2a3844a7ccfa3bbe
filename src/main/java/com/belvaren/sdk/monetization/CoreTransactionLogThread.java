package com.belvaren.sdk.monetization;

import android.content.Context;
import android.util.Log;

import com.belvaren.sdk.monetization.data.TransactionLog;

/**
 * Sends the transaction log to the server in the background so that the UI thread is not blocked.
 */
final class CoreTransactionLogThread extends Thread {
	private final Context context;

    MonetizationCore owner;
    
	CoreTransactionLogThread(MonetizationCore owner, Context context) {
        super();

        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
    	try {    		
        	TransactionLog log = new TransactionLog(context);    		
        	log.sendLogsToServer();
        } catch (Exception e) {
        	Log.e("MONETIZATION", "transactionLog exception: " + e);
        }
        
        
    }

}
