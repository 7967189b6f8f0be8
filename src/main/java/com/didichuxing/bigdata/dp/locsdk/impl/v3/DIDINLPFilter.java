/*
 * Answers two questions for the DIDI NLP: whether its own fix should be used, and whether a
 * replacement strategy may run. Both answers are false unless the filter was built as global. In
 * global mode, start() registers a passive GPS listener that records the last system GPS fix and
 * when it arrived. isReplacementStrategyAllowed combines that recency with Apollo settings that
 * are read once in the constructor.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.os.SystemClock;

import com.didichuxing.bigdata.dp.locsdk.ApolloProxy;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.OSLocationWrapper;

import java.util.Set;

public class DIDINLPFilter {

    private boolean mGlobal;
    private PassiveGpsListener mGpsListener;
    private Context mContext;
    /**
     * These Apollo values are fixed when the filter is built; a later Apollo change takes effect
     * only in a new filter.
     */
    private final long mReplaceMinDuration;
    private final Set<String> mReplaceWifiList;
    private final boolean mDIDINLPStrategyCheckBearing;

    public DIDINLPFilter(Context context, boolean global) {
        mContext = context;
        mGlobal = global;
        mReplaceMinDuration = ApolloProxy.getInstance().getGlobalDIDINLPReplacementStrategyMinDuration();
        mReplaceWifiList = ApolloProxy.getInstance().getGlobalDIDINLPReplacementStrategyWifiList();
        mDIDINLPStrategyCheckBearing = ApolloProxy.getInstance().isGlobalDIDINLPReplacementStrategyCheckBearing();
    }

    public void start() {
        if (mGlobal) {
            requestPassiveGpsListener();
        }
    }

    public void stop() {
        if (mGlobal) {
            removePassiveGpsListener();
        }
    }

    /**
     * 判断是否使用DIDI自己的nlp
     */
    public boolean isDIDINLPBetter(DIDILocation didiNlpLocation, Location nlpLocation) {
        boolean isBetter = false;
        // In global mode any non-null DIDI NLP fix is preferred; nlpLocation is never inspected.
        if (mGlobal) {
            // 所有都用
            isBetter = didiNlpLocation != null;
        }
        return isBetter;
    }

    // 判断是否需要选用替换策略
    public boolean isReplacementStrategyAllowed(Location lastLoc){
        boolean allowed = false;
        if(mGlobal) {
            allowed = lastLoc == null;

            // Example: with mReplaceMinDuration 5000 and a passive GPS fix received 3000 ms ago,
            // GPS counts as recent and replacement is refused. With bearing checks on, a lastLoc
            // that has a bearing also refuses.
            if(!allowed && mGpsListener != null){
                boolean hasRecentGps = mGpsListener.getLastLocation() != null && SystemClock.elapsedRealtime() - mGpsListener.getLastRecvTick() <= mReplaceMinDuration;
                allowed = (!mDIDINLPStrategyCheckBearing || !lastLoc.hasBearing()) && !hasRecentGps;
            }

            if(!allowed) {
                // Being connected to a listed access point overrides the refusals above. The BSSID
                // loses its colons and is lowercased, e.g. AA:BB:CC:DD:EE:FF becomes aabbccddeeff,
                // so the Apollo list must use that form.
                WifiInfo wifi = WifiManagerWrapper.getInstance().getConnectionInfo();
                if(wifi != null && wifi.getBSSID() != null) {
                    // 已经连接指定 wifi
                    String bssid = wifi.getBSSID().replace(":", "").toLowerCase();
                    allowed = mReplaceWifiList.contains(bssid);
                }
            }
        }

        return allowed;
    }

    private void requestPassiveGpsListener(){
        // A new listener is made on every start(), so recency data from before is discarded.
        mGpsListener = new PassiveGpsListener();

        if(mContext != null && mGpsListener != null){
            GpsManager.getInstance().requestSysPassiveListener(mContext, mGpsListener);
        }
    }

    private void removePassiveGpsListener() {
        if(mContext != null && mGpsListener != null){
            GpsManager.getInstance().removeSysPassiveListener(mContext, mGpsListener);
        }
    }

    private class PassiveGpsListener implements GpsManager.GPSListener{
        private transient Location mLastLocation;
        private transient long mLastRecvTick;

        @Override
        public void onLocationChanged(OSLocationWrapper loc) {
            mLastLocation = loc.getLocation();
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
            // the age check in isReplacementStrategyAllowed does not jump when the clock is set.
            mLastRecvTick = SystemClock.elapsedRealtime();
        }

        Location getLastLocation(){
            return mLastLocation;
        }
        long getLastRecvTick() { return mLastRecvTick; }
    }

}
