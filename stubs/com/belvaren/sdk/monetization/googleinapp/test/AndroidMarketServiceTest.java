// Stand-in for the market billing service in tests: a local service that bills nobody and answers every request "billing unavailable".
package com.belvaren.sdk.monetization.googleinapp.test;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.belvaren.sdk.monetization.googleinapp.ResponseCodes;

public class AndroidMarketServiceTest extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new TestBinder(this);
    }

    public Bundle sendBillingRequest(Bundle request) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", ResponseCodes.RESULT_BILLING_UNAVAILABLE.ordinal());
        return response;
    }
}
