// Stand-in for the location SDK's GPS-weak statistics entry: the switches (all off) and a holder that
// forwards to whichever implementation is set; with none set, queries answer "not navigating".
package com.didichuxing.bigdata.dp.locsdk.stat;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;

public class GpsWeakStat {
    public static boolean STAT_ENABLED = false;
    public static boolean STAT_WEAK_ENABLED = false;
    public static boolean STAT_UNAVAILABLE_ENABLED = false;

    private static final GpsWeakStat INSTANCE = new GpsWeakStat();
    private volatile IGpsWeakStat mImpl;

    public static GpsWeakStat getInstance() {
        return INSTANCE;
    }

    public void setImpl(IGpsWeakStat impl) {
        mImpl = impl;
    }

    public boolean isDidiNaviRunning() {
        IGpsWeakStat impl = mImpl;
        return impl != null && impl.isDidiNaviRunning();
    }

    public void onAMapLocationChanged(Object location) {
        IGpsWeakStat impl = mImpl;
        if (impl != null) {
            impl.onAMapLocationChanged(location);
        }
    }

    public void onAMapGpsWeakStateChanged(boolean weak) {
        IGpsWeakStat impl = mImpl;
        if (impl != null) {
            impl.onAMapGpsWeakStateChanged(weak);
        }
    }

    public void onDiDiLocationChanged(DIDILocation location) {
        IGpsWeakStat impl = mImpl;
        if (impl != null) {
            impl.onDiDiLocationChanged(location);
        }
    }
}
