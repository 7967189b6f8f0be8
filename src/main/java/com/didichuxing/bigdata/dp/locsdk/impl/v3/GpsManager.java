/*
 * Drives the system GPS provider for one active GPSListener at a time: start stops any previous
 * request, then registers location updates and a GNSS status callback on the v3 work thread. Fixes
 * that fail Utils.locCorrect, or are mocked while mocking is off, are dropped. Both callbacks
 * stamp the boot time of the last signal, which the unifier uses to decide on a restart. A
 * separate passive-provider listener, registered for the first passive watcher and removed after
 * the last, forwards only GPS-provider fixes.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.didichuxing.bigdata.dp.locsdk.LogHelper;
import com.didichuxing.bigdata.dp.locsdk.MockLocationChecker;
import com.didichuxing.bigdata.dp.locsdk.OSLocationWrapper;
import com.didichuxing.bigdata.dp.locsdk.Utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The system GPS provider for v3: one active listener (the unifier), passive GPS watchers, and the
 * satellite figures of the last GNSS status.
 */
public class GpsManager {
    public interface GPSListener {
        void onLocationChanged(OSLocationWrapper location);
    }

    private static final GpsManager INSTANCE = new GpsManager();

    private LocationManager mLocationManager;
    private GPSListener mActiveListener;
    /**
     * Boot-clock time of the last fix or satellite status, counting fixes later dropped as
     * incorrect or mocked; 0 before any signal.
     */
    private volatile long mReceiveGpsSignalTime;
    private volatile int mFixSatelliteNum;
    /**
     * Sum of C/N0 in dB-Hz over all visible satellites, not an average.
     */
    private volatile float mGpsSignalLevel;
    private volatile int mLastGpsStatus;
    private final CopyOnWriteArrayList<GPSListener> mPassiveListeners = new CopyOnWriteArrayList<>();
    private Context mPassiveContext;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stamped before filtering, so even a rejected fix counts as a live GPS signal.
            mReceiveGpsSignalTime = Utils.getTimeBoot();
            if (!Utils.locCorrect(location)
                    || (Utils.isMockLocation(location) && !DIDILocationManagerImpl.enableMockLocation)) {
                return;
            }
            // Read once into a local so a stop on another thread between the null check and the
            // call cannot leave it null.
            GPSListener l = mActiveListener;
            if (l != null) {
                l.onLocationChanged(new OSLocationWrapper(location, System.currentTimeMillis()));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Provider switches are both recorded and rebroadcast to the v3 status receivers with
            // the same code.
            mLastGpsStatus = 768;
            StatusBroadcastManager.getInstance().broadcastStatus(provider, 768);
        }

        @Override
        public void onProviderDisabled(String provider) {
            mLastGpsStatus = 1024;
            StatusBroadcastManager.getInstance().broadcastStatus(provider, 1024);
        }
    };

    private final GnssStatus.Callback mGnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            mReceiveGpsSignalTime = Utils.getTimeBoot();
            int used = 0;
            float level = 0;
            // Example: three satellites at 30, 25 and 20 dB-Hz, two of them used in the fix, give
            // mGpsSignalLevel 75 and mFixSatelliteNum 2.
            for (int i = 0; i < status.getSatelliteCount(); i++) {
                level += status.getCn0DbHz(i);
                if (status.usedInFix(i)) {
                    used++;
                }
            }
            mFixSatelliteNum = used;
            mGpsSignalLevel = level;
        }
    };

    private final LocationListener mPassiveListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The passive provider delivers fixes from every provider; all but GPS are ignored.
            if (location == null || !TextUtils.equals(location.getProvider(), LocationManager.GPS_PROVIDER)) {
                return;
            }
            // Mock fixes are checked here with MockLocationChecker, not the Utils check of the
            // active path.
            if (DIDILocationManagerImpl.enableMockLocation || !MockLocationChecker.isMockLocation(mPassiveContext, location)) {
                OSLocationWrapper w = new OSLocationWrapper(location, System.currentTimeMillis());
                for (GPSListener l : mPassiveListeners) {
                    l.onLocationChanged(w);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static GpsManager getInstance() {
        return INSTANCE;
    }

    synchronized void start(Context context, long interval, GPSListener listener) {
        // Stopping first keeps at most one request and one active listener; calling start again
        // reapplies interval and listener.
        stop();
        mActiveListener = listener;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a GPS provider the listener is kept but nothing is requested and the status
        // stays as it was.
        if (!Utils.hasGpsProvider(mLocationManager)) {
            return;
        }
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, mLocationListener,
                    ThreadDispatcher.getWorkThread().getLooper());
            mLocationManager.registerGnssStatusCallback(mGnssCallback, ThreadDispatcher.getWorkThread().getHandler());
            mLastGpsStatus = 768;
        } catch (SecurityException e) {
            // Missing permission sets 512; the refusal is logged and not retried.
            mLastGpsStatus = 512;
            LogHelper.logBamai("gps refused: " + e.getMessage());
        }
    }

    synchronized void stop() {
        if (mLocationManager != null) {
            // Unregistering failures are ignored so mLocationManager and the listener are still
            // cleared.
            try {
                mLocationManager.removeUpdates(mLocationListener);
                mLocationManager.unregisterGnssStatusCallback(mGnssCallback);
            } catch (Exception ignored) {
            }
            mLocationManager = null;
        }
        mActiveListener = null;
    }

    long getReceiveGpsSignalTime() {
        return mReceiveGpsSignalTime;
    }

    public void requestSysPassiveListener(Context context, GPSListener listener) {
        // Locked on the list so the first add and the last removal decide registration without
        // interleaving.
        synchronized (mPassiveListeners) {
            mPassiveListeners.add(listener);
            // Only the first watcher registers with the passive provider, at 1 s and 0 m; later
            // ones just join the list.
            if (mPassiveListeners.size() == 1) {
                mPassiveContext = context;
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                try {
                    lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000L, 0, mPassiveListener,
                            ThreadDispatcher.getWorkThread().getLooper());
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void removeSysPassiveListener(Context context, GPSListener listener) {
        synchronized (mPassiveListeners) {
            mPassiveListeners.remove(listener);
            // System updates stop only once no watcher remains.
            if (mPassiveListeners.isEmpty()) {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                try {
                    lm.removeUpdates(mPassiveListener);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public int getFixLocSatelliteNum() {
        return mFixSatelliteNum;
    }

    public float getGpsSignalLevel() {
        return mGpsSignalLevel;
    }

    /**
     * 512 no permission, 768 available, 1024 switched off, 0 before the first start.
     */
    public int getLastGpsStatus() {
        return mLastGpsStatus;
    }
}
