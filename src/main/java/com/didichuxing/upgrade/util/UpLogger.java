/*
 * Gates the debug and error logging behind one static switch that stays off until
 * setCanLogger(true); each call checks the switch, so a change takes effect at once.
 */
package com.didichuxing.upgrade.util;

import android.util.Log;

/**
 * The upgrade SDK's log; silent unless enabled.
 */
public final class UpLogger {

    private static boolean sCanLogger;

    private UpLogger() {
    }

    public static void setCanLogger(boolean canLogger) {
        sCanLogger = canLogger;
    }

    public static void d(String tag, String msg) {
        if (sCanLogger) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sCanLogger) {
            Log.e(tag, msg);
        }
    }
}
