/*
 * Listens to the location stream of GPSFLPUnifier: startLocation adds this object as a passive
 * listener there, and stopLocation removes it. Each update is stored with its local receive time
 * and forwarded to GpsWeakStat; errors are ignored. getLastLocationString formats the last fix in
 * the same semicolon-separated layout as the two AMap centers.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3.stat;

import android.content.Context;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;
import com.didichuxing.bigdata.dp.locsdk.impl.v3.GPSFLPUnifier;
import com.didichuxing.bigdata.dp.locsdk.impl.v3.LocationUpdateInternalListener;
import com.didichuxing.bigdata.dp.locsdk.stat.GpsWeakStat;

class DiDiNaviLocationCenter implements LocationUpdateInternalListener {
    private DIDILocation mLastLocation;
    private long mLastLocationRecvTime;

    private DiDiNaviLocationCenter() {}

    public static DiDiNaviLocationCenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void onLocationUpdate(DIDILocation location, long locsdkTimestamp) {
        // The fix is stored before it is forwarded, so getLastLocation already returns it while
        // GpsWeakStat handles it.
        mLastLocation = location;
        mLastLocationRecvTime = System.currentTimeMillis();

        GpsWeakStat.getInstance().onDiDiLocationChanged(location);
    }

    @Override
    public void onLocationErr(ErrInfo errInfo, long locsdkTimestamp) {}

    /**
     * The context is not used; registration is delegated entirely to GPSFLPUnifier.
     */
    void startLocation(Context context) {
        GPSFLPUnifier.getInstance().addPassiveListener(this);
    }

    /**
     * The last location is not cleared, so the getters keep returning the old fix after stopping.
     */
    void stopLocation(Context context) {
        GPSFLPUnifier.getInstance().removePassiveListener(this);
    }

    DIDILocation getLastLocation() {
        return mLastLocation;
    }

    /**
     * Returns an empty string until the first update; otherwise
     * lon;lat;type;accuracy;speed;bearing;fixTime;recvTime.
     */
    String getLastLocationString() {
        // 取快照，避免回调线程并发修改
        DIDILocation mLastLocation = this.mLastLocation;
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

    private static class SingletonHolder {
        static final DiDiNaviLocationCenter INSTANCE = new DiDiNaviLocationCenter();
    }
}
