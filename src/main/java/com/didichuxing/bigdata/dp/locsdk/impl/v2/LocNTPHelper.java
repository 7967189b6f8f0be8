package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import android.location.Location;

import com.didichuxing.bigdata.dp.locsdk.ntp.TimeServiceManager;

/**
 * Puts fix times on the corrected clock when the device clock has drifted.
 */
class LocNTPHelper {
    private static final long MAX_DRIFT = 60 * 1000L;

    static void adjustSystemLocationTimestamp(Location location) {
        if (location == null) {
            return;
        }
        long now = TimeServiceManager.getInstance().getNTPCurrenTimeMillis();
        if (Math.abs(now - location.getTime()) > MAX_DRIFT) {
            location.setTime(now);
        }
    }
}
