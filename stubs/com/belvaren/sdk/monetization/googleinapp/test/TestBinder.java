// Stand-in binder that hands the local test market service to BillingService.
package com.belvaren.sdk.monetization.googleinapp.test;

import android.os.Binder;

public final class TestBinder extends Binder {

    public final AndroidMarketServiceTest service;

    public TestBinder(AndroidMarketServiceTest service) {
        this.service = service;
    }
}
