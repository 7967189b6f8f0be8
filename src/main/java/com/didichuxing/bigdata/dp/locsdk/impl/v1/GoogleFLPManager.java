/*
 * Wraps an OSNetworkLocator on the "fused" provider whose fix is kept 10 s; init starts it at the
 * given interval on the SDK work thread's looper, destory stops it, and getGoogleFlpLoc unwraps
 * the latest fix or returns null.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import android.content.Context;
import android.location.Location;

import com.didichuxing.bigdata.dp.locsdk.OSLocationWrapper;
import com.didichuxing.bigdata.dp.locsdk.OSNetworkLocator;

/**
 * The system fused provider where the device has one; its fix is kept for 10 s.
 */
class GoogleFLPManager {
    private final Context mContext;
    private final OSNetworkLocator mLocator = new OSNetworkLocator("fused", 10000L);

    GoogleFLPManager(Context context) {
        mContext = context;
    }

    void init(long interval) {
        mLocator.start(mContext, interval, ThreadDispatcher.getWorkThread().getLooper());
    }

    void destory() {
        mLocator.stop();
    }

    Location getGoogleFlpLoc() {
        OSLocationWrapper w = mLocator.getLocation();
        return w == null ? null : w.getLocation();
    }
}
