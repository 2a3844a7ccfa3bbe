package com.beltetor.sdk.transaction;

/**
 * A transaction that can be executed in the background.
 */
public abstract class Transaction extends BaseTransaction {
	
	public void execute(){
		// Each call needs a new TransactionTask, because an AsyncTask instance can execute only
		// once.
		new TransactionTask().execute(new BaseTransaction[]{this});
	}

	/**
	 * run the request
	 */
	@Override
	public abstract StringBuffer run();

}
