package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;

/**
 * A fix pushed by a source outside the locate rounds.
 */
interface LocationUpdateInternalListener {
    void onLocationUpdate(DIDILocation location, long interval);
}
