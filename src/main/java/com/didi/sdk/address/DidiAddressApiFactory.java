package com.didi.sdk.address;

import android.content.Context;

/**
 * Makes the address API (its implementation is package-private).
 */
public final class DidiAddressApiFactory {

    private DidiAddressApiFactory() {
    }

    public static IDidiAddressApi createDidiAddress(Context context) {
        return new DidiAddressApiImpl();
    }
}
