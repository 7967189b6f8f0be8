package com.didichuxing.bigdata.dp.locsdk;

import android.util.Log;

/**
 * The SDK's trace log: logBamai is debug level, forceLogBamai always written.
 */
public class LogHelper {
    private static final String TAG = "LocSDK";

    public static void logBamai(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void forceLogBamai(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void writeException(Throwable t) {
        Log.w(TAG, "exception", t);
    }
}
