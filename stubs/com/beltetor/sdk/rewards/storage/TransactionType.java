// Stand-in for the rewards SDK's transaction types, the names stored in the transaction database.
package com.beltetor.sdk.rewards.storage;

public enum TransactionType {
	DOWNLOAD, PURCHASE, TRUNCATE
}
