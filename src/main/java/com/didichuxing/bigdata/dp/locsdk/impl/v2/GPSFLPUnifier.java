package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import android.content.Context;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.EvilTransform;
import com.didichuxing.bigdata.dp.locsdk.OSLocationWrapper;
import com.didichuxing.bigdata.dp.locsdk.Utils;
import com.didichuxing.bigdata.dp.locsdk.trace.data.ETraceSource;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One GPS feed for the v2 strategy and passive watchers: listens to GpsManager while any active
 * listener exists and hands each fix on as a DIDILocation.
 */
public class GPSFLPUnifier {
    private static final long VALID_MS = 30000L;
    private static final long REBOOT_AFTER_MS = 120000L;
    private static final GPSFLPUnifier INSTANCE = new GPSFLPUnifier();

    private final CopyOnWriteArraySet<LocationUpdateInternalListener> mListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<LocationUpdateInternalListener> mPassiveListeners = new CopyOnWriteArraySet<>();
    private long mLastRebootTime;

    private final GpsManager.GPSListener mGpsListener = new GpsManager.GPSListener() {
        @Override
        public void onLocationChanged(OSLocationWrapper location) {
            if (location == null) {
                return;
            }
            DIDILocation loc = DIDILocation.loadFromSystemLoc(location, ETraceSource.gps,
                    EvilTransform.isOutOfMainLand(location.getLocation()) ? 0 : 1);
            for (LocationUpdateInternalListener l : mListeners) {
                l.onLocationUpdate(loc, 0);
            }
            notifyPassiveListeners(loc);
        }
    };

    public static GPSFLPUnifier getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        GpsManager.getInstance().init(context);
    }

    synchronized void requestListenLoc(LocationUpdateInternalListener listener) {
        if (listener == null) {
            return;
        }
        if (mListeners.isEmpty()) {
            GpsManager.getInstance().requestListenGps(mGpsListener);
        }
        mListeners.add(listener);
    }

    synchronized void removeListenLoc(LocationUpdateInternalListener listener) {
        if (mListeners.remove(listener) && mListeners.isEmpty()) {
            GpsManager.getInstance().removeListenGps(mGpsListener);
        }
    }

    /**
     * A fix received within the last 30 s.
     */
    boolean isLocationValid(DIDILocation location) {
        return location != null && System.currentTimeMillis() - location.getLocalTime() < VALID_MS;
    }

    /**
     * Restarts GPS when it has been silent for 2 minutes (at most once per 2 minutes).
     */
    void tryRebootGPS() {
        long now = Utils.getTimeBoot();
        GpsManager gps = GpsManager.getInstance();
        if (now - gps.getReceiveGpsSignalTime() > REBOOT_AFTER_MS && now - mLastRebootTime > REBOOT_AFTER_MS) {
            mLastRebootTime = now;
            gps.reset();
        }
    }

    public void addPassiveListener(LocationUpdateInternalListener listener) {
        mPassiveListeners.add(listener);
    }

    public void removePassiveListener(LocationUpdateInternalListener listener) {
        mPassiveListeners.remove(listener);
    }

    /** Hands a GPS fix to the passive watchers (the v1 generation, which has no unifier, feeds them this way). */
    public void notifyPassiveListeners(DIDILocation location) {
        for (LocationUpdateInternalListener l : mPassiveListeners) {
            l.onLocationUpdate(location, 0);
        }
    }
}
