// Stand-in for the market's billing interface stub: wraps the bound binder in a proxy that sends the request bundle by Binder.transact.
package com.market.billing.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class MarketBillingApiStub {

    static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

    /**
     * Unlike AIDL-generated code, this skips queryLocalInterface, proxying even local binders, and
     * a null request throws rather than being sent.
     */
    public static MarketBillingApi asInterface(final IBinder binder) {
        if (binder == null)
            return null;
        return new MarketBillingApi() {
            @Override
            public Bundle sendBillingRequest(Bundle request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(1);
                    request.writeToParcel(data, 0);
                    binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        };
    }
}
