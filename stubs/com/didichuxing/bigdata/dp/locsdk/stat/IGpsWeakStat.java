// Stand-in for the location SDK's navigation GPS-weak statistics interface.
package com.didichuxing.bigdata.dp.locsdk.stat;

import android.content.Context;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;

public interface IGpsWeakStat {
    void init(Context context);

    void onDiDiNaviStart(String orderId);

    void onDiDiNaviStop(String orderId);

    boolean isDidiNaviRunning();

    void onDiDiLocServiceStart();

    void onDiDiLocServiceStop();

    void onDiDiLocationChanged(DIDILocation location);

    void onDiDiGpsWeakStateChanged(boolean weak);

    void onAMapLocationChanged(Object location);

    void onAMapGpsWeakStateChanged(boolean weak);

    void onAMapNaviLocationChanged(Object location);

    void onAMapNaviTextUpdate(String text);
}
