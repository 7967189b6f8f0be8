/*
 * Keeps a time-ordered history of the fixes passed to record, trimmed to the last 5 minutes and at
 * most 300 entries, and answers business queries from it: fixes within an age window, optionally
 * GPS-only or accuracy-filtered, and the newest fix if fresh. History access is synchronized on
 * the instance; the context set by init serves only the wifi scan. Ages are measured against each
 * fix's localTime.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The recent fixes the location manager of the same generation handed out (last 5 minutes, at
 * most 300), and the current wifi scan, for business code.
 */
public abstract class LocBusinessHelperCore implements IDIDILocBusinessHelper {
    private static final long KEEP_MS = 5 * 60 * 1000L;
    private static final int KEEP_COUNT = 300;

    /**
     * Oldest first; record appends at the end, so getLast is the newest fix.
     */
    private final LinkedList<DIDILocation> mHistory = new LinkedList<>();
    private volatile Context mContext;

    @Override
    public void init(Context context) {
        // A null context clears it, after which getCurrentWifiList returns an empty list.
        mContext = context == null ? null : context.getApplicationContext();
    }

    @Override
    public synchronized void destroy() {
        mHistory.clear();
        mContext = null;
    }

    /**
     * Trimming happens only here, so stale entries stay until the next record and the queries
     * filter by age themselves; with 300 entries, adding one drops the oldest. The loop stops at
     * the first young enough entry, so an older one behind it stays.
     */
    synchronized void record(DIDILocation location) {
        mHistory.addLast(location);
        long now = System.currentTimeMillis();
        while (!mHistory.isEmpty()
                && (mHistory.size() > KEEP_COUNT || now - mHistory.getFirst().getLocalTime() > KEEP_MS)) {
            mHistory.removeFirst();
        }
    }

    private synchronized List<DIDILocation> recent(int millisecond, boolean gpsOnly, boolean effectiveOnly) {
        List<DIDILocation> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (DIDILocation loc : mHistory) {
            // A fix whose localTime lies ahead of now always passes; a negative millisecond keeps
            // only such fixes.
            if (now - loc.getLocalTime() > millisecond) {
                continue;
            }
            boolean gps = DIDILocation.PROVIDER_GPS.equals(loc.getProvider());
            if (gpsOnly && !gps) {
                continue;
            }
            // Only non-GPS fixes are held to the 200 accuracy limit: an nlp fix at 250 is dropped,
            // a gps fix at 250 is kept.
            if (effectiveOnly && !gps && loc.getAccuracy() > 200) {
                continue;
            }
            list.add(loc);
        }
        return list;
    }

    @Override
    public List<DIDILocation> getRecentGPSLocations(int millisecond) {
        return recent(millisecond, true, false);
    }

    @Override
    public List<DIDILocation> getRecentLocations(int millisecond) {
        return recent(millisecond, false, false);
    }

    /**
     * GPS fixes and network fixes within 200 m accuracy.
     */
    @Override
    @Deprecated
    public List<DIDILocation> getRecentEffectiveLocations(int millisecond) {
        return recent(millisecond, false, true);
    }

    @Override
    public List<LocDataDef.LocWifiInfo> getCurrentWifiList() {
        List<LocDataDef.LocWifiInfo> list = new ArrayList<>();
        Context context = mContext;
        if (context == null) {
            return list;
        }
        // A missing permission ends the scan without an exception, leaving the list with whatever
        // was added so far.
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = wm == null ? null : wm.getScanResults();
            if (results != null) {
                for (ScanResult r : results) {
                    list.add(new LocDataDef.LocWifiInfo(r.BSSID, r.SSID, r.level, r.frequency, r.timestamp));
                }
            }
        } catch (SecurityException ignored) {
        }
        return list;
    }

    /**
     * The newest fix if it was handed out no more than delayTime ms ago, else null.
     */
    @Override
    public synchronized DIDILocation getNewestGeneratedLoc(int delayTime) {
        if (mHistory.isEmpty()) {
            return null;
        }
        DIDILocation newest = mHistory.getLast();
        // Inclusive bound: a fix exactly delayTime ms old is still returned.
        return System.currentTimeMillis() - newest.getLocalTime() <= delayTime ? newest : null;
    }
}
