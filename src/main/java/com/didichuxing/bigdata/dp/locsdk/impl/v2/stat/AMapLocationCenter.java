/*
 * Runs one AMap high-accuracy location client, polling every second, and keeps the latest fix with
 * its local arrival time. startLocation builds the client on first use and registers this
 * singleton as its listener. onLocationChanged stores each fix and forwards it to GpsWeakStat. The
 * getters read that stored fix and return fixed defaults until one arrives.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2.stat;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;
import com.didichuxing.bigdata.dp.locsdk.stat.GpsWeakStat;

/**
 * 高德高精度定位接收端
 */
class AMapLocationCenter implements AMapLocationListener {
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    private AMapLocation mLastLocation;
    private long mLastLocationRecvTime;

    private AMapLocationCenter() {
    }

    public static AMapLocationCenter getInstance() {
        return AMapLocationCenter.SingletonHolder.INSTANCE;
    }

    void startLocation(Context context) {
        // The Context is used only on this first call; later calls reuse and restart the existing
        // client.
        if (mLocationClient == null || mLocationOption == null) {
            mLocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();

            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(1000);
            mLocationOption.setNeedAddress(false);

            mLocationClient.setLocationOption(mLocationOption);
        }

        if (mLocationClient != null && mLocationOption != null) {
            LogHelper.forceLogBamai("ALocationCenter startLocation");
            // The listener is set on every start so the singleton receives fixes even when the
            // client already existed.
            mLocationClient.setLocationListener(AMapLocationCenter.this);
            mLocationClient.startLocation();
        }
    }

    void stopLocation(Context context) {
        if (mLocationClient != null && mLocationOption != null) {
            // Only a started client is stopped, so early or repeated calls do nothing.
            if (mLocationClient.isStarted()) {
                LogHelper.forceLogBamai("ALocationCenter stopLocation");
                mLocationClient.stopLocation();
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        mLastLocation = aMapLocation;
        mLastLocationRecvTime = System.currentTimeMillis();

        // Logging depends on GpsWeakStat reporting DiDi navigation running, while the forwarding
        // below happens for every fix.
        if (GpsWeakStat.getInstance().isDidiNaviRunning()) {
            LogHelper.forceLogBamai("ALocationCenter loc=" + AMapLocationCenter.this.getLastLocationString());
        }
        GpsWeakStat.getInstance().onAMapLocationChanged(aMapLocation);
    }

    AMapLocation getLastLocation() {
        return mLastLocation;
    }

    /**
     * 高德位置格式化
     */
    String getLastLocationString() {
        // Each field is read once so the null check and the formatting use the same fix, even if a
        // newer one arrives meanwhile.
        AMapLocation aMapLocation = mLastLocation;
        long recvTime = mLastLocationRecvTime;

        // Output is lng;lat;type;accuracy;speed;bearing;fixTime;recvTime, or an empty string
        // before any fix.
        if (aMapLocation != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(StatUtils.formatLatLng(aMapLocation.getLongitude()));
            sb.append(";");
            sb.append(StatUtils.formatLatLng(aMapLocation.getLatitude()));
            sb.append(";");

            sb.append(StatUtils.getLocationType(aMapLocation));
            sb.append(";");
            sb.append(aMapLocation.getAccuracy());
            sb.append(";");
            sb.append(aMapLocation.getSpeed());
            sb.append(";");
            sb.append(aMapLocation.getBearing());
            sb.append(";");

            sb.append(aMapLocation.getTime());
            sb.append(";");
            sb.append(recvTime);
            return sb.toString();
        }

        return "";
    }

    /**
     * Before any fix, these three getters return 0 satellites, accuracy status -1 and trusted
     * level 4.
     */
    int getSatelliteNumber() {
        if (mLastLocation != null) {
            return mLastLocation.getSatellites();
        }
        return 0;
    }

    int getGpsAccuracyStatus() {
        if (mLastLocation != null) {
            return mLastLocation.getGpsAccuracyStatus();
        }

        return -1;
    }

    int getTrustedLevel() {
        if (mLastLocation != null) {
            return mLastLocation.getTrustedLevel();
        }

        return 4;
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, so creation is lazy and
     * happens only once across threads.
     */
    private static class SingletonHolder {
        static final AMapLocationCenter INSTANCE = new AMapLocationCenter();
    }

}
