package com.beltetor.sdk.rewards.storage;

import java.util.UUID;

/**
 * Transaction record used to track local value and determine coin totals.
 *
 */
final public class TransactionRecord {
	private UUID transactionId = null;
	private long timestamp = 0L;
	private String sourcePackageName = null;
	private TransactionType type = null;
	private int coinDelta = 0;
	private String packageNameOrProductId = null;
	private boolean logged = false;
	
	/**
	 * Basic constructor for a transaction for it to be used in our local
	 * database.
	 * 
	 * @param transactionId unique GUID for the transaction
	 * @param timeStamp the local device time when the transaction occurred
	 * @param sourcePackageName the package name of the application hosting the transaction
	 * @param type the transaction type in reflect of what type of action this transaction represents
	 * @param coinDelta the integer representation of the transaction effect, if any, on the overall
	 * coin balance of the hosting application
	 * @param packageNameOrProductId the string indicator which is specific to the type of transaction.
	 * Download transactions use a value of the package name for the downloaded application or
	 * in the case of a purchase, the identifier for the product purchased.
	 * @param logged boolean indicating if the transaction has been logged
	 */
	public TransactionRecord( UUID transactionId, final long timeStamp, 
		final String sourcePackageName, final TransactionType type, final int coinDelta, 
		final String packageNameOrProductId, final boolean logged ) {
			
		if( null == transactionId ) {
			throw new IllegalArgumentException( "'transactionID' can not be null");
		}
		
		if( null == type ) {
			throw new IllegalArgumentException( "'transactionType' can not be null");
		}
		
		if( (null == sourcePackageName) || (0 >= sourcePackageName.length())) {
			throw new IllegalArgumentException( "'sourcePackageName' can not be null or empty");
		}		
		
		if( (null == packageNameOrProductId) || (0 >= packageNameOrProductId.length() )) {
			throw new IllegalArgumentException( "'packageNameOrProductID' can not be null or empty");
		}
		
		this.transactionId = transactionId;
		this.timestamp = timeStamp;
		this.sourcePackageName = sourcePackageName;
		this.type = type;
		this.coinDelta = coinDelta;
		this.packageNameOrProductId = packageNameOrProductId;
		this.logged = logged;
	}

	final public UUID getTransactionId() {
		return ( transactionId );
	}
	
	final public long getTimestamp() {
		return ( timestamp );
	}
	
	final public String getSourcePackageName() {
		return ( sourcePackageName );
	}
	
	final public TransactionType getType() {
		return ( type );
	}
	
	final public int getCoinDelta() {
		return ( coinDelta );
	}
	
	final public String getPackageNameOrProductId() {
		return ( packageNameOrProductId );
	}
	
	final public boolean getLogged() {
		return ( logged );
	}
	
	@Override
	final public String toString() {
		
		return( String.format(
			"transactionID:%1$s sourceTimeStamp:%2$d sourcePackageName:%3$s transactionType:%4$s coinDelta:%5$d packageNameOrProductID:%6$s logged:%7$s",
			this.getTransactionId(),
			this.getTimestamp(),
			this.getSourcePackageName(),
			this.getType(),
			this.getCoinDelta(),
			this.getPackageNameOrProductId(),
			this.getLogged()) );
	}
	
}
