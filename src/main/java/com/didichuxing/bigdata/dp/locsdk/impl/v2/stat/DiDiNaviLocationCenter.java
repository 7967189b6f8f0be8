/*
 * Passively collects DiDi's own locations by registering with GPSFLPUnifier as a passive listener
 * between startLocation and stopLocation. Each update is stored with its local arrival time and
 * forwarded to GpsWeakStat. getLastLocationString formats the stored fix for logs.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2.stat;

import android.content.Context;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;
import com.didichuxing.bigdata.dp.locsdk.impl.v2.GPSFLPUnifier;
import com.didichuxing.bigdata.dp.locsdk.impl.v2.LocationUpdateInternalListener;
import com.didichuxing.bigdata.dp.locsdk.stat.GpsWeakStat;

/**
 * 接收didi的位置定位，而不是高德的
 */
class DiDiNaviLocationCenter implements LocationUpdateInternalListener {
    /**
     * Latest DiDi location, null until the first update; errors leave it unchanged.
     */
    private DIDILocation mLastLocation;
    private long mLastLocationRecvTime;

    private DiDiNaviLocationCenter() {
    }

    public static DiDiNaviLocationCenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void onLocationUpdate(DIDILocation location, long bundle) {
        mLastLocation = location;
        // The arrival time is appended last in the log string, so it can be compared with the
        // fix's own time.
        mLastLocationRecvTime = System.currentTimeMillis();

        GpsWeakStat.getInstance().onDiDiLocationChanged(location);
    }

    /**
     * Errors are ignored, so the last good location stays available.
     */
    @Override
    public void onLocationErr(ErrInfo errInfo, long bundle) {
    }

    void startLocation(Context context) {
        GPSFLPUnifier.getInstance().addPassiveListener(this);
    }

    void stopLocation(Context context) {
        GPSFLPUnifier.getInstance().removePassiveListener(this);
    }

    DIDILocation getLastLocation() {
        return mLastLocation;
    }

    String getLastLocationString() {
        // Fields are read once so the null check and the formatting use the same fix; output is
        // lng;lat;type;accuracy;speed;bearing;fixTime;recvTime, or empty before any update.
        DIDILocation location = mLastLocation;
        long recvTime = mLastLocationRecvTime;

        if (location != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(StatUtils.formatLatLng(location.getLongitude()));
            sb.append(";");
            sb.append(StatUtils.formatLatLng(location.getLatitude()));
            sb.append(";");

            sb.append(StatUtils.getLocationType(location));
            sb.append(";");
            sb.append(location.getAccuracy());
            sb.append(";");
            sb.append(location.getSpeed());
            sb.append(";");
            sb.append(location.getBearing());
            sb.append(";");

            sb.append(location.getTime());
            sb.append(";");
            sb.append(recvTime);

            return sb.toString();
        }

        return "";
    }

    /**
     * Holder idiom for lazy, once-only creation.
     */
    private static class SingletonHolder {
        static final DiDiNaviLocationCenter INSTANCE = new DiDiNaviLocationCenter();
    }

}
