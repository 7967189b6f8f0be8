/*
 * Keeps one AMap location client that, once started, delivers fixes through onLocationChanged.
 * Each fix is stored with its local receive time and forwarded to GpsWeakStat. startLocation
 * builds the client and its options on first use (high-accuracy mode, 1000 ms interval, no
 * address), then registers this object as listener and starts it. stopLocation stops a running
 * client but keeps it for reuse. The getters read the last stored fix: getLastLocationString
 * formats it as a semicolon-separated record, and the numeric getters return fixed defaults until
 * a fix arrives.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3.stat;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;
import com.didichuxing.bigdata.dp.locsdk.stat.GpsWeakStat;

/**
 * 高德定位
 *
 */
class AMapLocationCenter implements AMapLocationListener {
    /**
     * Created once by startLocation and kept across stop/start cycles, so the context passed to
     * the first startLocation is the one the client is built with.
     */
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Last fix from the callback, null until the first one arrives; the getters below read it
     * through a local snapshot.
     */
    private AMapLocation mLastLocation;
    /**
     * Wall-clock millis at which the last fix reached onLocationChanged; it is the final field of
     * getLastLocationString.
     */
    private long mLastLocationRecvTime;

    private AMapLocationCenter() {}

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialization guarantees there is only one.
     */
    public static AMapLocationCenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //启动高德定位
    void startLocation(Context context) {
        // Client and options are built only when either is missing, so later calls reuse the
        // existing settings and only re-register the listener and restart; the context argument
        // matters only on the first build.
        if(mLocationClient == null || mLocationOption == null) {
            // 声明mLocationClient对象
            mLocationClient = new AMapLocationClient(context);

            // 初始化定位参数
            mLocationOption = new AMapLocationClientOption();

            // 设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            // 设置定位间隔
            mLocationOption.setInterval(1000);

            // 设置是否返回地址信息
            mLocationOption.setNeedAddress(false);

            mLocationClient.setLocationOption(mLocationOption);
        }

        if(mLocationClient != null && mLocationOption != null) {
            LogHelper.forceLogBamai("ALocationCenter startLocation");

            // The listener is attached before starting so the first fix reaches onLocationChanged.
            mLocationClient.setLocationListener(this);

            // 启动定位
            mLocationClient.startLocation();
        }
    }

    //停止定位
    void stopLocation(Context context) {
        // Does nothing if startLocation never ran or the client is not running; the client is not
        // destroyed, so a later startLocation restarts the same one. The context parameter is not
        // used.
        if(mLocationClient != null && mLocationOption != null) {
            if(mLocationClient.isStarted()) {
                LogHelper.forceLogBamai("ALocationCenter stopLocation");
                // 停止定位
                mLocationClient.stopLocation();
            }
        }
    }

    /**
     * 高德定位变化回调。
     * @param loc 定位信息
     */
    @Override
    public void onLocationChanged(AMapLocation loc) {
        // The fix is stored before the log line below, so the string built by
        // getLastLocationString describes this fix.
        mLastLocation = loc;
        mLastLocationRecvTime = System.currentTimeMillis();

        //只有滴滴导航运行时才打印高德定位信息
        if(GpsWeakStat.getInstance().isDidiNaviRunning()) {
            LogHelper.forceLogBamai("ALocationCenter loc=" + getLastLocationString());
        }

        // Forwarded on every callback, whether or not the log line above was written.
        GpsWeakStat.getInstance().onAMapLocationChanged(loc);
    }

    /**
     * Returns the stored fix object itself, or null before the first callback.
     */
    AMapLocation getLastLocation() {
        return mLastLocation;
    }

    /**
     * Field order is lon;lat;type;accuracy;speed;bearing;fixTime;recvTime, where fixTime comes
     * from the fix and recvTime is the local receive time; returns an empty string while no fix
     * has arrived.
     */
    String getLastLocationString() {
        // 取快照，避免回调线程并发修改
        AMapLocation mLastLocation = this.mLastLocation;
        long mLastLocationRecvTime = this.mLastLocationRecvTime;
        String ret = "";

        if(mLastLocation != null) {
            StringBuilder sb = new StringBuilder();

            sb.append(StatUtils.formatLatLng(mLastLocation.getLongitude()));
            sb.append(";");
            sb.append(StatUtils.formatLatLng(mLastLocation.getLatitude()));
            sb.append(";");
            sb.append(StatUtils.getLocationType(mLastLocation));
            sb.append(";");
            sb.append(mLastLocation.getAccuracy());
            sb.append(";");
            sb.append(mLastLocation.getSpeed());
            sb.append(";");
            sb.append(mLastLocation.getBearing());
            sb.append(";");
            sb.append(mLastLocation.getTime());
            sb.append(";");
            sb.append(mLastLocationRecvTime);

            ret = sb.toString();
        }

        return ret;
    }

    /**
     * Returns 0 until a fix has been received.
     */
    int getSatelliteNumber() {
        AMapLocation mLastLocation = this.mLastLocation;
        if(mLastLocation != null) {
            return mLastLocation.getSatellites();
        }

        return 0;
    }

    /**
     * Returns -1 until a fix has been received.
     */
    int getGpsAccuracyStatus() {
        AMapLocation mLastLocation = this.mLastLocation;
        if(mLastLocation != null) {
            return mLastLocation.getGpsAccuracyStatus();
        }

        return -1;
    }

    /**
     * Returns 4 until a fix has been received.
     */
    int getTrustedLevel() {
        AMapLocation mLastLocation = this.mLastLocation;
        if(mLastLocation != null) {
            return mLastLocation.getTrustedLevel();
        }

        return 4;
    }

    private static class SingletonHolder {
        static final AMapLocationCenter INSTANCE = new AMapLocationCenter();
    }
}
