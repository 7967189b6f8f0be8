/*
 * Process-wide access to the system WifiManager. Until init runs, and whenever the system call
 * throws, getConnectionInfo returns null instead of failing.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The connected wifi, null when unknown or not readable.
 */
class WifiManagerWrapper {
    private static final WifiManagerWrapper INSTANCE = new WifiManagerWrapper();
    private volatile WifiManager mWifiManager;

    static WifiManagerWrapper getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        // The application context is used so that the held service does not keep an Activity
        // alive.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    WifiInfo getConnectionInfo() {
        try {
            return mWifiManager == null ? null : mWifiManager.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
