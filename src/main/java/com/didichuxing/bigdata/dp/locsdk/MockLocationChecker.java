package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.location.Location;

/**
 * A fix is mock when the system marks it so or the developer mock setting is on.
 */
public class MockLocationChecker {
    public static boolean isMockLocation(Context context, Location location) {
        return Utils.isMockLocation(location) || (context != null && Utils.isMockSettingsON(context));
    }
}
