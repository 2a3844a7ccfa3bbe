package Solvalio.BeeDroid;

import com.beltetor.sdk.rewards.storage.StorageContentProvider;

/**
 * All storage behaviour comes from the library base class.
 */
public class RewardsSDKContentProvider extends StorageContentProvider 
{
	// Nothing else to implement
}
