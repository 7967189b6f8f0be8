// Stand-in for the maker's BLE lock SDK (the lock is a host device): its log (fi also goes to the info level).
package com.didi.common.ble.util;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "BleLock";

    private LogUtil() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void fi(String msg) {
        Log.i(TAG, msg);
    }
}
