package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import android.content.Context;
import android.location.Location;

import com.didichuxing.bigdata.dp.locsdk.EvilTransform;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;

/**
 * Drops a GPS fix that jumps from the last accepted one faster than 100 m/s (within 30 s of it).
 * After 3 drops in a row the next fix is accepted as the new start, so a true relocation is not
 * refused for ever.
 */
class FilterJumpGPSStrategyInterceptor implements StrategyInterceptor<Location> {
    private static final double MAX_SPEED = 100;
    private static final long WINDOW_MS = 30000;
    private static final int MAX_DROPS = 3;
    private static FilterJumpGPSStrategyInterceptor sInstance;

    private Location mLast;
    private int mDrops;

    static synchronized FilterJumpGPSStrategyInterceptor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FilterJumpGPSStrategyInterceptor();
        }
        return sInstance;
    }

    @Override
    public synchronized Location intercept(Location location) {
        if (location == null) {
            return null;
        }
        if (mLast != null && mDrops < MAX_DROPS) {
            long dt = location.getTime() - mLast.getTime();
            if (dt > 0 && dt < WINDOW_MS) {
                double dist = EvilTransform.calcdistance(mLast.getLongitude(), mLast.getLatitude(),
                        location.getLongitude(), location.getLatitude());
                if (dist / (dt / 1000.0) > MAX_SPEED) {
                    mDrops++;
                    LogHelper.logBamai("drop jump gps, dist=" + dist + " dt=" + dt);
                    return null;
                }
            }
        }
        mDrops = 0;
        mLast = location;
        return location;
    }
}
