/*
 * Binder that holds the DonateDataService passed to its constructor, so code in this package can
 * reach that service through the field.
 */
package com.belvaren.sdk.monetization;

import android.os.Binder;

/**
 * Donate Data Service binder
 */
public final class DonateDataBinder
        extends Binder {
    final DonateDataService service;

    public DonateDataBinder(DonateDataService service) {
        super();
        this.service = service;
    }

}
