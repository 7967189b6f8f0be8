// Stand-in for the location SDK's GPS-weak statistics entry: the statistics are switched off (nothing starts
// an implementation), so navigation is never reported running and the forwarded events are dropped.
package com.didichuxing.bigdata.dp.locsdk.stat;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;

public class GpsWeakStat {
    public static boolean STAT_ENABLED = false;
    public static boolean STAT_WEAK_ENABLED = false;
    public static boolean STAT_UNAVAILABLE_ENABLED = false;

    private static final GpsWeakStat INSTANCE = new GpsWeakStat();

    public static GpsWeakStat getInstance() {
        return INSTANCE;
    }

    public boolean isDidiNaviRunning() {
        return false;
    }

    public void onAMapLocationChanged(Object location) {
    }

    public void onAMapGpsWeakStateChanged(boolean weak) {
    }

    public void onDiDiLocationChanged(DIDILocation location) {
    }
}
