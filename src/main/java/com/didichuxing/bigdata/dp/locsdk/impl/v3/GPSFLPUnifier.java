/*
 * Starts GpsManager when the first active listener arrives, and stops it and clears the stored
 * fixes when the last one leaves. Each GPS fix is stored and then pushed to active listeners, then
 * passive ones, on the GPS callback thread. Readers poll getValidGPSFLPLocation, which ages fixes
 * out after 30 s, while tryRebootGPS and applyLocateMode restart GpsManager with the current
 * interval as long as listeners remain.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3;

import android.content.Context;

import com.didichuxing.bigdata.dp.locsdk.Config;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.EvilTransform;
import com.didichuxing.bigdata.dp.locsdk.OSLocationWrapper;
import com.didichuxing.bigdata.dp.locsdk.Utils;
import com.didichuxing.bigdata.dp.locsdk.trace.data.ETraceSource;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One GPS feed for the v3 strategy and passive watchers. Keeps the latest fix both as handed out
 * (GCJ-02 inside the mainland) and in WGS-84. GPS runs every second in high-accuracy mode and at
 * the listeners' interval in power-saving mode.
 */
public class GPSFLPUnifier {
    private static final long VALID_MS = 30000L;
    private static final long REBOOT_AFTER_MS = 120000L;
    private static final GPSFLPUnifier INSTANCE = new GPSFLPUnifier();

    private final CopyOnWriteArraySet<LocationUpdateInternalListener> mListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<LocationUpdateInternalListener> mPassiveListeners = new CopyOnWriteArraySet<>();
    private Context mContext;
    private volatile DIDILocation mLast;
    /**
     * WGS-84 copy of the fix in mLast; null before the first fix and after the last active
     * listener leaves.
     */
    private volatile DIDILocation mLastWGS84;
    private volatile boolean mUseFlp = true;
    /**
     * GPS request interval in ms, 1000 unless power-saving mode sets the listeners' interval;
     * every GpsManager.start here uses it.
     */
    private long mGpsInterval = 1000L;
    private long mLastRebootTime;

    private final GpsManager.GPSListener mGpsListener = new GpsManager.GPSListener() {
        @Override
        public void onLocationChanged(OSLocationWrapper location) {
            mLastWGS84 = DIDILocation.loadFromSystemLoc(location, ETraceSource.gps, DIDILocation.COORDINATE_TYPE_WGS84);
            DIDILocation loc = DIDILocation.loadFromSystemLoc(location, ETraceSource.gps,
                    EvilTransform.isOutOfMainLand(location.getLocation()) ? 0 : 1);
            mLast = loc;
            for (LocationUpdateInternalListener l : mListeners) {
                l.onLocationUpdate(loc, 0);
            }
            for (LocationUpdateInternalListener l : mPassiveListeners) {
                l.onLocationUpdate(loc, 0);
            }
        }
    };

    public static GPSFLPUnifier getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        mContext = context;
    }

    synchronized void requestListenLoc(LocationUpdateInternalListener listener) {
        if (listener == null) {
            return;
        }
        // Only the first listener starts GPS, and only once init has supplied a context; a
        // listener added before init gets nothing until tryRebootGPS or applyLocateMode starts
        // GPS.
        if (mListeners.isEmpty() && mContext != null) {
            GpsManager.getInstance().start(mContext, mGpsInterval, mGpsListener);
        }
        mListeners.add(listener);
    }

    synchronized void removeListenLoc(LocationUpdateInternalListener listener) {
        // Removing an unknown listener changes nothing; removing the last stops GPS and clears
        // both fixes so no stale fix is served later.
        if (mListeners.remove(listener) && mListeners.isEmpty()) {
            GpsManager.getInstance().stop();
            mLast = null;
            mLastWGS84 = null;
        }
    }

    /**
     * The latest fix if it came within 30 s, else null.
     */
    DIDILocation getValidGPSFLPLocation() {
        DIDILocation last = mLast;
        // Example: a fix stored 25 s ago is returned and one stored 31 s ago gives null; age is
        // getLocalTime against the wall clock.
        return last != null && System.currentTimeMillis() - last.getLocalTime() < VALID_MS ? last : null;
    }

    DIDILocation getGPSFLPLocationWGS84() {
        return mLastWGS84;
    }

    /**
     * Restarts GPS when it has been silent for 2 minutes (at most once per 2 minutes).
     */
    synchronized void tryRebootGPS() {
        long now = Utils.getTimeBoot();
        // Both gaps use boot time: GPS silent over 120 s and no restart in the last 120 s.
        // GpsManager.start stops the old request before making the new one.
        if (!mListeners.isEmpty() && mContext != null
                && now - GpsManager.getInstance().getReceiveGpsSignalTime() > REBOOT_AFTER_MS
                && now - mLastRebootTime > REBOOT_AFTER_MS) {
            mLastRebootTime = now;
            GpsManager.getInstance().start(mContext, mGpsInterval, mGpsListener);
        }
    }

    void applyUseFlp(boolean useFlp) {
        mUseFlp = useFlp;
    }

    synchronized void applyLocateMode(Config.LocateMode mode, long interval) {
        // Example: power-saving with a 5000 ms interval asks GPS every 5 s, while any other mode
        // asks every 1000 ms. GPS restarts only when the value changes and listeners exist.
        long gpsInterval = mode == Config.LocateMode.SAVE_GPS_POWER ? interval : 1000L;
        if (gpsInterval != mGpsInterval) {
            mGpsInterval = gpsInterval;
            if (!mListeners.isEmpty() && mContext != null) {
                GpsManager.getInstance().start(mContext, mGpsInterval, mGpsListener);
            }
        }
    }

    public void addPassiveListener(LocationUpdateInternalListener listener) {
        mPassiveListeners.add(listener);
    }

    public void removePassiveListener(LocationUpdateInternalListener listener) {
        mPassiveListeners.remove(listener);
    }
}
