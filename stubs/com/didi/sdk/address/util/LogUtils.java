// Stand-in for the maker's address SDK: debug log with a format.
package com.didi.sdk.address.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}
