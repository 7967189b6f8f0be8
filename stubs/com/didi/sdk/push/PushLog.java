// Stand-in for the maker's push SDK: log level of the push connection (android.util.Log levels).
package com.didi.sdk.push;

import android.util.Log;

public final class PushLog {

    private static int sLevel = Log.WARN;

    private PushLog() {
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void log(int level, String msg) {
        if (level >= sLevel) {
            Log.println(level, "Push", msg);
        }
    }
}
