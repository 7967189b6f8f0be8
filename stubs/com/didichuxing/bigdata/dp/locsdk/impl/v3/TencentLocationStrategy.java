// Stand-in for the location SDK's wrapper of the Tencent location SDK, which is not available: it never
// has a fix, so the strategy falls back to the system network fix abroad.
package com.didichuxing.bigdata.dp.locsdk.impl.v3;

import android.content.Context;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;

class TencentLocationStrategy {
    TencentLocationStrategy(Context context) {
    }

    void start() {
    }

    void stop() {
    }

    DIDILocation getLastLocation(Object arg) {
        return null;
    }
}
