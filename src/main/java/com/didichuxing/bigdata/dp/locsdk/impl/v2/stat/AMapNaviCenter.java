/*
 * Tracks the latest AMap navigation location and a GPS-weak flag driven by navigation voice text.
 * onNaviTextUpdate sets the flag when the text contains the weak-signal keyword. onLocationChanged
 * clears it when a GPS-type location arrives while the flag is set. Each change is logged and
 * pushed to GpsWeakStat, and getLastLocationString formats the stored location in the same layout
 * as the other location centers.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2.stat;

import android.text.TextUtils;

import com.amap.api.navi.model.AMapNaviLocation;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;
import com.didichuxing.bigdata.dp.locsdk.stat.GpsWeakStat;

import java.util.Locale;

/**
 * 高德导航接收中心
 */
class AMapNaviCenter {
    // 定位来源：gps
    static final int LOCATION_TYPE_GPS = 0;
    // 定位来源：网络，即非GPS定位
    static final int LOCATION_TYPE_NET = 1;

    /**
     * This is matched against the upper-cased text; the keyword's Latin letters are already upper
     * case, so the match ignores their case.
     */
    private static final String KEYWORD_GPS_WEAK = "GPS信号弱";

    private AMapNaviLocation mLastLocation;
    private long mLastLocationRecvTime;

    // 从tts提取判定的GPS信号弱
    private boolean mGpsWeak;

    private AMapNaviCenter() {
    }

    public static AMapNaviCenter getInstance() {
        return AMapNaviCenter.SingletonHolder.INSTANCE;
    }

    public void onLocationChanged(AMapNaviLocation aMapNaviLocation) {
        mLastLocation = aMapNaviLocation;
        mLastLocationRecvTime = System.currentTimeMillis();
        // Every navigation location is logged here, whereas the AMap location center logs only
        // during DiDi navigation.
        LogHelper.forceLogBamai("ANaviCenter loc=" + AMapNaviCenter.this.getLastLocationString());

        // 如果当前高德返回了gps定位，则认为GPS信号恢复正常
        if (mGpsWeak && aMapNaviLocation != null && aMapNaviLocation.getType() == LOCATION_TYPE_GPS) {
            // Only a transition back from weak is reported; GPS fixes that arrive while not weak
            // send nothing.
            onGpsWeakStateChanged(false);
        }
    }

    public void onNaviTextUpdate(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Every matching text reports weak again even if the flag is already set, so GpsWeakStat
        // may receive repeated true notifications.
        if (text.toUpperCase(Locale.CHINA).contains(KEYWORD_GPS_WEAK)) {
            LogHelper.forceLogBamai("ANaviCenter tts=" + text);
            onGpsWeakStateChanged(true);
        }
    }

    /**
     * This is the only place the flag changes, which keeps the log, the field and GpsWeakStat in
     * step.
     */
    private void onGpsWeakStateChanged(boolean weak) {
        LogHelper.forceLogBamai("ANaviCenter weak=" + weak);

        mGpsWeak = weak;
        GpsWeakStat.getInstance().onAMapGpsWeakStateChanged(weak);
    }

    AMapNaviLocation getLastLocation() {
        return mLastLocation;
    }

    /**
     * 获取位置字符串
     */
    String getLastLocationString() {
        AMapNaviLocation aMapNaviLocation = mLastLocation;
        long recvTime = mLastLocationRecvTime;

        // A missing location or a missing coordinate yields an empty string; otherwise the output
        // is lng;lat;type;accuracy;speed;bearing;fixTime;recvTime.
        if (aMapNaviLocation != null && aMapNaviLocation.getCoord() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(StatUtils.formatLatLng(aMapNaviLocation.getCoord().getLongitude()));
            sb.append(";");
            sb.append(StatUtils.formatLatLng(aMapNaviLocation.getCoord().getLatitude()));
            sb.append(";");

            sb.append(StatUtils.getLocationType(aMapNaviLocation));
            sb.append(";");
            sb.append(aMapNaviLocation.getAccuracy());
            sb.append(";");
            sb.append(aMapNaviLocation.getSpeed());
            sb.append(";");
            sb.append(aMapNaviLocation.getBearing());
            sb.append(";");

            sb.append(String.valueOf(aMapNaviLocation.getTime()));
            sb.append(";");
            sb.append(recvTime);
            return sb.toString();
        }

        return "";
    }


    /**
     * The holder class gives lazy, once-only creation through JVM class initialization.
     */
    private static class SingletonHolder {
        static final AMapNaviCenter INSTANCE = new AMapNaviCenter();
    }
}
