/*
 * Decides whether the in-house network location may be used, or may replace the current fix. Every
 * check returns false unless the filter was built with isGlobal true. The minimum duration, the
 * wifi BSSID list and the bearing switch are read once from remote configuration when the filter
 * is built. In global mode, start registers a passive GPS listener that records the latest fix and
 * its elapsed-realtime tick for isReplacementStrategyAllowed, and stop unregisters it.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.os.SystemClock;

import com.didichuxing.bigdata.dp.locsdk.ApolloProxy;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;

import java.util.Set;

/**
 * 用于决策是否进行滴滴自己的nlp反查
 */
public class DIDINLPFilter {

    private Context mContext;
    /**
     * In milliseconds; a passive GPS fix received within this time blocks replacement.
     */
    private final long mReplaceMinDuration;
    private final Set<String> mReplaceWifiList;
    private final boolean mDIDINLPStrategyCheckBearing;
    /**
     * 为true时启用gps被动监听和替换策略
     */
    private boolean mGlobal;

    private PassiveGpsListener mGpsListener;

    public DIDINLPFilter(Context context , boolean isGlobal) {
        mReplaceMinDuration = ApolloProxy.getInstance().getGlobalDIDINLPReplacementStrategyMinDuration();
        mReplaceWifiList = ApolloProxy.getInstance().getGlobalDIDINLPReplacementStrategyWifiList();
        mDIDINLPStrategyCheckBearing = ApolloProxy.getInstance().isGlobalDIDINLPReplacementStrategyCheckBearing();
        mContext = context;
        mGlobal = isGlobal;
    }

    public void start() {
        if( mGlobal ){
            requestPassiveGpsListener();
        }

    }
    public void stop() {
        if( mGlobal ){
            removePassiveGpsListener();
        }
    }

    /**
     * 判断是否应该使用滴滴自己的nlp
     */
    public boolean isDIDINLPBetter(DIDILocation didiNlpLoc , Location systemNlpLoc) {
        if( mGlobal ){
            // In global mode any non-null network point wins; systemNlpLoc is not looked at.
            return didiNlpLoc!=null;
        }

        return false;
    }
    /**
     * 判断是否允许用滴滴nlp替换当前定位
     */
    public boolean isReplacementStrategyAllowed(Location gpsLoc) {
        // Allowed when there is no GPS fix, or when no passive GPS fix arrived within
        // mReplaceMinDuration and the bearing rule does not block, or when the connected wifi is
        // in the list. Example: with 5000 ms and a passive fix 3000 ms ago, recentGps is true and
        // this step blocks.
        boolean result = false;
        if( mGlobal ){
            if( gpsLoc == null ){ //gps没有定位的情况下
                result = true;
            }

            if( !result ) {
                //开启gps被动监听
                if (mGpsListener != null) {
                    // gpsLoc is non-null here, because a null fix has already set result to true.
                    boolean recentGps = mGpsListener.getLastLocation() != null
                            && SystemClock.elapsedRealtime() - mGpsListener.getLastRecvTick() <= mReplaceMinDuration;
                    // 最近收到过gps定位，或开启方向检查且当前定位带方向时，不允许替换
                    result = !((mDIDINLPStrategyCheckBearing && gpsLoc.hasBearing()) || recentGps);
                }
            }
            if( !result ){
                //开启wifi名称过滤
                WifiInfo wifiInfo = WifiManagerWrapper.getInstance().getConnectionInfo();
                if( wifiInfo != null && wifiInfo.getBSSID() != null ){
                    // Colons are removed and letters lowered, so AA:BB:CC:00:11:22 becomes
                    // aabbcc001122 before the lookup in the list.
                    String currentWifiBssid = wifiInfo.getBSSID().replace(":", "").toLowerCase();
                    result = mReplaceWifiList.contains(currentWifiBssid);
                }
            }
        }
        return result;
    }

    private class PassiveGpsListener implements GpsManager.GPSListener{
        private transient Location mLastLocation;
        private transient long mLastRecvTick;

        @Override
        public void onLocationChanged(Location location) {
            this.mLastLocation = location;
            // Uses the same elapsed-realtime clock as the comparison in
            // isReplacementStrategyAllowed.
            mLastRecvTick = SystemClock.elapsedRealtime();
        }

        Location getLastLocation(){
            return mLastLocation;
        }

        long getLastRecvTick(){
            return mLastRecvTick;
        }
    }


    private void requestPassiveGpsListener(){
        // A new listener on each start; stop removes only the most recent one.
        mGpsListener =  new PassiveGpsListener();
        if( mContext != null && mGpsListener != null ){
            GpsManager.getInstance().requestPassiveListener(mContext , mGpsListener);
        }
    }

    private void removePassiveGpsListener(){
        if( mContext != null && mGpsListener != null ){
            GpsManager.getInstance().removePassiveListener(mContext , mGpsListener);
        }
    }
}
