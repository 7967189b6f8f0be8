/*
 * Keeps a single monitor tied to the application context. It holds a started flag and the time of
 * the last GPS fix, both set from outside. It also answers whether the GPS provider is switched on
 * by asking the system each time.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tracks whether the GPS switch is on and when the last GPS fix came.
 */
public class SensorMonitor {
    private static SensorMonitor sInstance;
    private final Context mContext;
    private volatile boolean mStarted;
    private volatile long mGpsFixedTimestamp;

    private SensorMonitor(Context context) {
        // Falls back to the given context when it has no application context, the same rule
        // getInstance uses for its comparison.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * One monitor per application context; a new application gets a new one.
     */
    public static synchronized SensorMonitor getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Contexts are compared by identity, so a monitor is kept only while the same application
        // context is passed in.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new SensorMonitor(context);
        }
        return sInstance;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Any failure, or no location service at all, reads as disabled.
            return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    public void setGpsFixedTimestamp(long timestamp) {
        mGpsFixedTimestamp = timestamp;
    }
}
