/*
 * Tracks the AMap navigation feed: a caller pushes navigation fixes into onLocationChanged and
 * spoken-guidance text into onNaviTextUpdate. A guidance message containing the weak-GPS keyword
 * sets the weak flag, and the next fix whose type is LOCATION_TYPE_GPS clears it. Both changes go
 * through onGpsWeakStateChanged, which logs the change and reports it to GpsWeakStat. The last fix
 * and its receive time back getLastLocation and the semicolon-separated getLastLocationString.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3.stat;

import android.text.TextUtils;

import com.amap.api.navi.model.AMapNaviLocation;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;
import com.didichuxing.bigdata.dp.locsdk.stat.GpsWeakStat;

import java.util.Locale;

/**
 * 高德导航
 *
 */
class AMapNaviCenter {
    /**
     * Compared with AMapNaviLocation.getType(); a fix of LOCATION_TYPE_GPS ends a weak-signal
     * period.
     */
    static final int LOCATION_TYPE_GPS = 0;
    static final int LOCATION_TYPE_NET = 1;
    /**
     * Matched as a substring of the upper-cased guidance text, so a message containing "gps信号弱" in
     * lowercase still matches.
     */
    private static final String KEYWORD_GPS_WEAK = "GPS信号弱";

    private AMapNaviLocation mLastLocation;
    private long mLastLocationRecvTime;

    /**
     * True from a matching guidance message until the next GPS-type fix.
     */
    private boolean mGpsWeak;

    private AMapNaviCenter() {}

    public static AMapNaviCenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 高德导航定位变化回调。
     * @param location 定位信息
     */
    public void onLocationChanged(AMapNaviLocation location) {
        mLastLocation = location;
        mLastLocationRecvTime = System.currentTimeMillis();

        // Logged for every fix, unlike AMapLocationCenter, which logs only while GpsWeakStat
        // reports that navigation is running.
        LogHelper.forceLogBamai("ANaviCenter loc=" + getLastLocationString());

        // Only the change out of the weak state is reported here, so ordinary GPS fixes send
        // nothing to GpsWeakStat; a null fix leaves the flag unchanged.
        if(mGpsWeak && location != null && location.getType() == LOCATION_TYPE_GPS) {
            onGpsWeakStateChanged(false);
        }
    }

    public void onNaviTextUpdate(String msg) {
        if(!TextUtils.isEmpty(msg)) {
            // Null or empty text is ignored. Each matching message reports weak=true again, even
            // when the flag is already set.
            if(msg.toUpperCase(Locale.CHINA).contains(KEYWORD_GPS_WEAK)) {
                LogHelper.forceLogBamai("ANaviCenter tts=" + msg);
                onGpsWeakStateChanged(true);
            }
        }
    }

    private void onGpsWeakStateChanged(boolean weak) {
        LogHelper.forceLogBamai("ANaviCenter weak=" + weak);

        mGpsWeak = weak;

        GpsWeakStat.getInstance().onAMapGpsWeakStateChanged(weak);
    }

    AMapNaviLocation getLastLocation() {
        return mLastLocation;
    }

    String getLastLocationString() {
        // 取快照，避免回调线程并发修改
        AMapNaviLocation mLastLocation = this.mLastLocation;
        long mLastLocationRecvTime = this.mLastLocationRecvTime;
        String ret = "";

        // A coordinate is also required because longitude and latitude come from getCoord();
        // without one the result is an empty string.
        if(mLastLocation != null && mLastLocation.getCoord() != null) {
            StringBuilder sb = new StringBuilder();

            sb.append(StatUtils.formatLatLng(mLastLocation.getCoord().getLongitude()));
            sb.append(";");
            sb.append(StatUtils.formatLatLng(mLastLocation.getCoord().getLatitude()));
            sb.append(";");
            sb.append(StatUtils.getLocationType(mLastLocation));
            sb.append(";");
            sb.append(mLastLocation.getAccuracy());
            sb.append(";");
            sb.append(mLastLocation.getSpeed());
            sb.append(";");
            sb.append(mLastLocation.getBearing());
            sb.append(";");
            sb.append(String.valueOf(mLastLocation.getTime()));
            sb.append(";");
            sb.append(mLastLocationRecvTime);

            ret = sb.toString();
        }

        return ret;
    }

    private static class SingletonHolder {
        static final AMapNaviCenter INSTANCE = new AMapNaviCenter();
    }
}
