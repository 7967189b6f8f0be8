/*
 * Holds one OSNetworkLocator on the system network provider, whose fix is kept 60 s; init stores
 * the context, start requests 3 s updates on the SDK work thread's looper, and getNLPLocation
 * unwraps the latest fix or returns null.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.didichuxing.bigdata.dp.locsdk.OSLocationWrapper;
import com.didichuxing.bigdata.dp.locsdk.OSNetworkLocator;

/**
 * The system network provider, its fix kept for 60 s.
 */
class OSNLPManager {
    private static final OSNLPManager INSTANCE = new OSNLPManager();
    private final OSNetworkLocator mLocator = new OSNetworkLocator(LocationManager.NETWORK_PROVIDER, 60000L);
    private Context mContext;

    static OSNLPManager getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        mContext = context;
    }

    void start() {
        // Before init there is no context, so start does nothing.
        if (mContext != null) {
            mLocator.start(mContext, 3000L, ThreadDispatcher.getWorkThread().getLooper());
        }
    }

    void stop() {
        mLocator.stop();
    }

    Location getNLPLocation() {
        OSLocationWrapper w = mLocator.getLocation();
        return w == null ? null : w.getLocation();
    }
}
