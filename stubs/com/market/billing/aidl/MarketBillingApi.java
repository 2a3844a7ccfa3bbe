// Stand-in for the market's billing service interface: one call that sends a request bundle.
package com.market.billing.aidl;

import android.os.Bundle;
import android.os.RemoteException;

public interface MarketBillingApi {

    Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
