/*
 * Business-side access to recently handed-out fixes filtered by age in milliseconds, the current
 * wifi scan and the newest fix if fresh enough; init supplies the context the wifi scan needs.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;

import java.util.List;

public interface IDIDILocBusinessHelper {
    void init(Context context);

    void destroy();

    List<DIDILocation> getRecentGPSLocations(int millisecond);

    List<DIDILocation> getRecentLocations(int millisecond);

    @Deprecated
    List<DIDILocation> getRecentEffectiveLocations(int millisecond);

    List<LocDataDef.LocWifiInfo> getCurrentWifiList();

    DIDILocation getNewestGeneratedLoc(int delayTime);
}
