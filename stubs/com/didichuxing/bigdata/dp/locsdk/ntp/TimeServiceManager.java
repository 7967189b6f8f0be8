// Stand-in for the location SDK's time service: keeps the offset between a reference clock (a GPS fix
// time) and the device clock, and gives the corrected current time.
package com.didichuxing.bigdata.dp.locsdk.ntp;

public class TimeServiceManager {
    private static final TimeServiceManager INSTANCE = new TimeServiceManager();
    private volatile long mOffset;

    public static TimeServiceManager getInstance() {
        return INSTANCE;
    }

    public void updateStandardTimeRef(TimeSource source, long standardTime) {
        if (standardTime > 0) {
            mOffset = standardTime - System.currentTimeMillis();
        }
    }

    public long getNTPCurrenTimeMillis() {
        return System.currentTimeMillis() + mOffset;
    }
}
