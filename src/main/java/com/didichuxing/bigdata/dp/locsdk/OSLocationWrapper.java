/*
 * Pairs a system Location with the wall-clock time it was received at, which OSNetworkLocator
 * compares to its validity time. A GPS source type can be attached later and reads 0 until it is
 * set.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.location.Location;

/**
 * A system fix with the local wall-clock time it was received at.
 */
public class OSLocationWrapper {
    private final Location location;
    private final long localTime;
    private int gpsSourceType;

    public OSLocationWrapper(Location location, long localTime) {
        this.location = location;
        this.localTime = localTime;
    }

    public Location getLocation() {
        return location;
    }

    public long getLocalTime() {
        return localTime;
    }

    public int getGpsSourceType() {
        return gpsSourceType;
    }

    public void setGpsSourceType(int gpsSourceType) {
        this.gpsSourceType = gpsSourceType;
    }
}
