// Stand-in for the location SDK's GPS-weak statistics entry: statistics on; it hands every call on to the
// implementation of the running SDK generation (impl.v3.stat when the new-SDK switch is on, else impl.v2.stat),
// initialised once with the application context.
package com.didichuxing.bigdata.dp.locsdk.stat;

import android.content.Context;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationManager;

public class GpsWeakStat {
    public static boolean STAT_ENABLED = true;
    public static boolean STAT_WEAK_ENABLED = true;
    public static boolean STAT_UNAVAILABLE_ENABLED = true;

    private static final GpsWeakStat INSTANCE = new GpsWeakStat();

    private final IGpsWeakStat impl = DIDILocationManager.USE_NEW_LOCATION_SDK_IMPL
            ? new com.didichuxing.bigdata.dp.locsdk.impl.v3.stat.GpsWeakStatImpl()
            : new com.didichuxing.bigdata.dp.locsdk.impl.v2.stat.GpsWeakStatImpl();
    private boolean inited;

    public static GpsWeakStat getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (!inited) {
            inited = true;
            impl.init(context);
        }
    }

    public void onDiDiLocServiceStart() {
        impl.onDiDiLocServiceStart();
    }

    public void onDiDiLocServiceStop() {
        impl.onDiDiLocServiceStop();
    }

    public void onDiDiNaviStart(String orderId) {
        impl.onDiDiNaviStart(orderId);
    }

    public void onDiDiNaviStop(String orderId) {
        impl.onDiDiNaviStop(orderId);
    }

    public void onDiDiGpsWeakStateChanged(boolean weak) {
        impl.onDiDiGpsWeakStateChanged(weak);
    }

    public boolean isDidiNaviRunning() {
        return impl.isDidiNaviRunning();
    }

    public void onAMapLocationChanged(Object location) {
        impl.onAMapLocationChanged(location);
    }

    public void onAMapGpsWeakStateChanged(boolean weak) {
        impl.onAMapGpsWeakStateChanged(weak);
    }

    public void onDiDiLocationChanged(DIDILocation location) {
        impl.onDiDiLocationChanged(location);
    }
}
