/*
 * Plugs the v3 DIDILocationStrategy into LocationManagerCore: base-class hooks start, stop, query
 * and retune the strategy, round results return through onRoundLocation and onRoundError, and
 * fixes the strategy pushes outside rounds go to onDirectLocation. The last applied interval is
 * remembered because a locate-mode change reapplies the strategy config with it. One instance
 * exists per application context, and provider status from the v3 StatusBroadcastManager reaches
 * onStatus through its receiver.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3;

import android.content.Context;

import com.didichuxing.bigdata.dp.locsdk.Config;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationUpdateOption;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;
import com.didichuxing.bigdata.dp.locsdk.LocThread;
import com.didichuxing.bigdata.dp.locsdk.LocationManagerCore;

/**
 * v3 generation (remote switch): rounds of the v3 DIDILocationStrategy (unified GPS, else the
 * network locator).
 */
public class DIDILocationManagerImpl extends LocationManagerCore {
    /**
     * Static and public; the v3 GpsManager reads it to let mock fixes through, and
     * enableMockLocation sets it.
     */
    public static volatile boolean enableMockLocation = false;

    private static DIDILocationManagerImpl sInstance;

    private DIDILocationStrategy mStrategy;
    /**
     * Starts at the NORMAL interval so applyLocateMode has a value before any applyInterval runs.
     */
    private long mInterval = DIDILocationUpdateOption.IntervalMode.NORMAL.getValue();

    private final StatusBroadcastManager.StatusReceiver mStatusReceiver = new StatusBroadcastManager.StatusReceiver() {
        @Override
        public void onStatus(String name, int status) {
            DIDILocationManagerImpl.this.onStatus(name, status);
        }
    };

    private final LocConfessor.RetrieveLocationCallback mRoundCallback = new LocConfessor.RetrieveLocationCallback() {
        @Override
        public void onLocationChanged(DIDILocation location) {
            onRoundLocation(location);
        }

        @Override
        public void onLocationError(int errNo, ErrInfo errInfo) {
            onRoundError(errNo, errInfo);
        }
    };

    private DIDILocationManagerImpl(Context context) {
        super(context, DIDILocBusinessHelperImpl.getInstance());
    }

    public static synchronized DIDILocationManagerImpl getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new application context replaces the singleton; the old one loses its listeners and
        // its status receiver first so it stops getting broadcasts.
        if (sInstance == null || sInstance.getContext() != app) {
            if (sInstance != null) {
                sInstance.removeAllListeners();
                StatusBroadcastManager.getInstance().unregister(sInstance.mStatusReceiver);
            }
            sInstance = new DIDILocationManagerImpl(app);
            StatusBroadcastManager.getInstance().register(sInstance.mStatusReceiver);
        }
        return sInstance;
    }

    @Override
    protected LocThread workThread() {
        return ThreadDispatcher.getWorkThread();
    }

    @Override
    protected void startStrategy() {
        // WifiManagerWrapper is given the context before the strategy is built and started.
        WifiManagerWrapper.getInstance().init(mContext);
        mStrategy = new DIDILocationStrategy(mContext);
        // Direct fixes go to onDirectLocation; errors on this path are dropped.
        mStrategy.setDirectLocationListener(new LocationUpdateInternalListener() {
            @Override
            public void onLocationUpdate(DIDILocation location, long interval) {
                onDirectLocation(location);
            }

            @Override
            public void onLocationErr(ErrInfo errInfo, long interval) {
            }
        });
        mStrategy.start();
    }

    @Override
    protected void stopStrategy() {
        if (mStrategy != null) {
            mStrategy.stop();
            mStrategy = null;
        }
    }

    @Override
    protected void retrieve() {
        if (mStrategy != null) {
            mStrategy.retrieveLocation(mRoundCallback);
        }
    }

    @Override
    protected void applyInterval(long interval) {
        // While no strategy runs the interval is not stored, so a later applyLocateMode keeps
        // using the earlier value.
        if (mStrategy != null) {
            mInterval = interval;
            mStrategy.updateLocListenInterval(interval);
            mStrategy.appyCurrentConfig(interval);
        }
    }

    @Override
    protected void applyLocateMode(Config.LocateMode mode) {
        // Reapplies the strategy config with the stored interval; the mode itself is not passed
        // on.
        if (mStrategy != null) {
            mStrategy.appyCurrentConfig(mInterval);
        }
    }

    @Override
    public void enableMockLocation(boolean enable) {
        enableMockLocation = enable;
    }
}
