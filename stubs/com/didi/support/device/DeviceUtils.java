// Stand-in for the maker's device-info SDK: takes the application context for later device queries.
package com.didi.support.device;

import android.content.Context;
import android.os.Build;

public final class DeviceUtils {

    private static Context sContext;

    private DeviceUtils() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
