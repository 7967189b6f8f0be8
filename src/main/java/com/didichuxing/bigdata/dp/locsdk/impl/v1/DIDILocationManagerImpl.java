/*
 * Binds the shared listener logic to DIDILocationStrategy on the SDK work thread. The strategy is
 * created in startStrategy and dropped in stopStrategy. Between those calls, rounds answer through
 * mRoundCallback and direct GPS fixes go through the direct listener. Status broadcasts reach
 * onStatus through a receiver that is registered for the current instance only.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import android.content.Context;

import com.didichuxing.bigdata.dp.locsdk.Config;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;
import com.didichuxing.bigdata.dp.locsdk.LocThread;
import com.didichuxing.bigdata.dp.locsdk.LocationManagerCore;
import com.didichuxing.bigdata.dp.locsdk.impl.v2.GPSFLPUnifier;

/**
 * v1 (passenger) generation: rounds of DIDILocationStrategy (GPS first, else the network
 * locators), plus every GPS fix the strategy pushes directly.
 */
public class DIDILocationManagerImpl extends LocationManagerCore {
    /**
     * Static, so the setting is shared by every instance and outlives a replaced instance.
     */
    public static volatile boolean enableMockLocation = false;

    private static DIDILocationManagerImpl sInstance;

    /**
     * Null outside the start and stop calls. Every hook checks it, so a round or interval change
     * still queued after a stop does nothing.
     */
    private DIDILocationStrategy mStrategy;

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

    /**
     * One instance per application context; a new application replaces it, the old one stopped.
     */
    public static synchronized DIDILocationManagerImpl getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Replacement removes all listeners from the old instance, which stops its loop and
        // strategy. Its receiver is also unregistered, so status changes reach only the new
        // instance.
        if (sInstance == null || sInstance.getContext() != app) {
            if (sInstance != null) {
                sInstance.removeAllListeners();
                StatusBroadcastManager.getInstance().unregister(sInstance.mStatusReceiver);
            }
            // Built with the application context, so later calls compare against the same object
            // that getContext returns.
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
        // Wifi is initialised before the strategy is created, on every start, not only the first.
        WifiManagerWrapper.getInstance().init(mContext);
        mStrategy = new DIDILocationStrategy(mContext);
        mStrategy.setDirectLocationListener(new LocationUpdateInternalListener() {
            @Override
            public void onLocationUpdate(DIDILocation location, long interval) {
                onDirectLocation(location);
                // the GPS-weak statistics of this generation (v2's) read their fixes from the unifier's watchers
                GPSFLPUnifier.getInstance().notifyPassiveListeners(location);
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
            // The result comes back through mRoundCallback into onRoundLocation or onRoundError.
            mStrategy.retrieveLocation(mRoundCallback);
        }
    }

    @Override
    protected void applyInterval(long interval) {
        if (mStrategy != null) {
            mStrategy.updateLocListenInterval(interval);
        }
    }

    @Override
    protected void applyLocateMode(Config.LocateMode mode) {
        if (mStrategy != null) {
            mStrategy.updateLocateMode(mode);
        }
    }

    @Override
    public void enableMockLocation(boolean enable) {
        enableMockLocation = enable;
    }
}
