// Stand-in for the billing SDK's market request that confirms received purchase notifications.
package com.belvaren.sdk.monetization;

import android.os.Bundle;
import android.os.RemoteException;

import com.belvaren.sdk.monetization.googleinapp.BillingConstants;

final class ConfirmNotificationsRequest extends BillingRequest {
    final String[] notifyIds;

    public ConfirmNotificationsRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        this.notifyIds = notifyIds;
    }

    @Override
    protected long executeRequest() throws RemoteException {
        Bundle request = createBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.sendBundle(request);
        verifyResponseCode(response);
        return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }
}
