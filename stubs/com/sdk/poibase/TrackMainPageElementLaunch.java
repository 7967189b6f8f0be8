// Stand-in for the maker's POI SDK launch tracker: records when each named launch event happened and logs it.
package com.sdk.poibase;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TrackMainPageElementLaunch {

    private static final TrackMainPageElementLaunch INSTANCE = new TrackMainPageElementLaunch();
    private final Map<String, Long> events = new LinkedHashMap<>();

    private TrackMainPageElementLaunch() {
    }

    public static TrackMainPageElementLaunch getInstance() {
        return INSTANCE;
    }

    public synchronized void trackEventInfo(String event) {
        long now = SystemClock.elapsedRealtime();
        events.put(event, now);
        Log.i("PoiLaunch", event + " at " + now);
    }

    public synchronized Long getEventTime(String event) {
        return events.get(event);
    }
}
