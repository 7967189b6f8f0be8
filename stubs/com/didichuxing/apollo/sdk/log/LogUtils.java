// Stand-in for the maker's feature-toggle SDK (Apollo): its internal log.
package com.didichuxing.apollo.sdk.log;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d("Apollo", msg);
    }

    public static void e(String msg) {
        Log.e("Apollo", msg);
    }
}
