package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;

/**
 * Fixes and errors pushed by the GPS/FLP source.
 */
public interface LocationUpdateInternalListener {
    void onLocationUpdate(DIDILocation location, long interval);

    void onLocationErr(ErrInfo errInfo, long interval);
}
