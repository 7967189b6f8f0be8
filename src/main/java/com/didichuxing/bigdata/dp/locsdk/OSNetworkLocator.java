package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Listens to one system provider (network or fused) and keeps its latest fix while it is fresh.
 * Shared by the OS NLP and FLP managers of every generation.
 */
public class OSNetworkLocator {
    private final String mProvider;
    private final long mValidMs;
    private LocationManager mLocationManager;
    private volatile OSLocationWrapper mLast;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (Utils.locCorrect(location)) {
                mLast = new OSLocationWrapper(location, System.currentTimeMillis());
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
            mLast = null;
        }
    };

    public OSNetworkLocator(String provider, long validMs) {
        mProvider = provider;
        mValidMs = validMs;
    }

    /**
     * Starts listening with the given interval; false when the provider is absent or refused.
     */
    public synchronized boolean start(Context context, long intervalMs, Looper looper) {
        stop();
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (mLocationManager == null || !mLocationManager.getAllProviders().contains(mProvider)) {
                return false;
            }
            mLocationManager.requestLocationUpdates(mProvider, intervalMs, 0, mListener, looper);
            return true;
        } catch (SecurityException | IllegalArgumentException e) {
            LogHelper.logBamai(mProvider + " locate refused: " + e.getMessage());
            return false;
        }
    }

    public synchronized void stop() {
        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(mListener);
            } catch (Exception ignored) {
            }
            mLocationManager = null;
        }
        mLast = null;
    }

    /**
     * The latest fix if it came within the validity time, else null.
     */
    public OSLocationWrapper getLocation() {
        OSLocationWrapper last = mLast;
        if (last != null && System.currentTimeMillis() - last.getLocalTime() <= mValidMs) {
            return last;
        }
        return null;
    }
}
