/*
 * Collects per-satellite GNSS status from the Android LocationManager and exposes the latest
 * snapshot as a string. start registers a fresh GnssStatus callback on the stat thread's handler
 * and replaces any earlier one. It does so only on API 24+ with fine-location permission and a
 * live stat thread; stop unregisters the callback and drops the reference. On every status update
 * the callback rebuilds the list of satellites used in the fix and swaps it in with a timestamp.
 * getGnssSatelliteState copies and formats that list, and returns an empty string when no callback
 * is registered.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3.stat;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import com.didichuxing.bigdata.dp.locsdk.LogHelper;
import com.didichuxing.bigdata.dp.locsdk.impl.v3.ThreadDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取GNSS卫星数据的类。
 *
 */
public class GnssDataManager {
    /**
     * Set by start and cleared by a successful stop; getGnssSatelliteState reads it through a
     * local copy because stop can clear it at the same time.
     */
    private GnssStateCallback mGnssStateCallback;
    /**
     * Names keyed by GnssStatus constellation constants, filled on each start; put() overwrites
     * existing keys, so repeated starts still leave seven entries.
     */
    private static final SparseArray<String> CONSTELLATION_NAMES = new SparseArray<>();

    private GnssDataManager() {}

    public static GnssDataManager getInstance() {
        return GnssDataManager.SingletonHolder.INSTANCE;
    }

    public void start(Context context) {
        // GnssStatus.Callback needs API 24 (N); on earlier versions nothing is registered and the
        // state string stays empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        // Registering needs fine-location permission; without it start returns without logging
        // anything.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Callbacks are delivered through the stat thread's handler, so registering is pointless
        // if that thread is not alive.
        if (!ThreadDispatcher.getStatThread().isAlive()) {
            return;
        }
        CONSTELLATION_NAMES.put(GnssStatus.CONSTELLATION_UNKNOWN, "UNKNOWN");
        CONSTELLATION_NAMES.put(GnssStatus.CONSTELLATION_GPS, "GPS");
        CONSTELLATION_NAMES.put(GnssStatus.CONSTELLATION_SBAS, "SBAS");
        CONSTELLATION_NAMES.put(GnssStatus.CONSTELLATION_GLONASS, "GLONASS");
        CONSTELLATION_NAMES.put(GnssStatus.CONSTELLATION_QZSS, "QZSS");
        CONSTELLATION_NAMES.put(GnssStatus.CONSTELLATION_BEIDOU, "BEIDOU");
        CONSTELLATION_NAMES.put(GnssStatus.CONSTELLATION_GALILEO, "GALILEO");

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                // Unregisters the callback from an earlier start, so repeated starts leave one
                // active registration.
                if (mGnssStateCallback != null) {
                    locationManager.unregisterGnssStatusCallback(mGnssStateCallback);
                }
                mGnssStateCallback = new GnssStateCallback();
                // Passing the handler makes onSatelliteStatusChanged run on the stat thread, not
                // on the caller's thread.
                locationManager.registerGnssStatusCallback(mGnssStateCallback, ThreadDispatcher.getStatThread().getHandler());
            } catch (Exception e) {
                LogHelper.forceLogBamai("registerGnssStatusCallback error msg=" + e.getMessage());
            }
        }
    }

    public void stop(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // There is nothing to unregister if start never registered a callback or stop already ran.
        if (mGnssStateCallback == null) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                locationManager.unregisterGnssStatusCallback(mGnssStateCallback);
                // The reference is cleared only after a successful unregister, so a later stop can
                // try again after a failure.
                mGnssStateCallback = null;
            } catch (Exception e) {
                LogHelper.forceLogBamai("unregisterGnssStatusCallback error msg=" + e.getMessage());
            }
        }
    }

    String getGnssSatelliteState() {
        // 取快照，stop() 可能并发置空
        GnssStateCallback mGnssStateCallback = this.mGnssStateCallback;
        if (mGnssStateCallback != null) {
            return mGnssStateCallback.getGnssSatelliteState();
        }
        return "";
    }

    @TargetApi(Build.VERSION_CODES.N)
    private class GnssStateCallback extends GnssStatus.Callback {
        /**
         * Replaced as a whole on each update instead of being changed in place, and volatile, so a
         * reader on another thread sees either the old list or the new complete one.
         */
        private volatile List<GnssSatelliteStateInfo> mSatelliteStateInfos = new ArrayList<>();
        /**
         * Wall-clock millis of the last status update; it is written as the leading field of the
         * state string.
         */
        volatile long mSatelliteStateInfoTick = 0;

        /**
         * The start, first-fix and stop events are not used; only satellite status updates matter.
         */
        @Override
        public void onStarted() {
        }

        @Override
        public void onFirstFix(int ttffMillis) {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // Any exception while reading the status is logged, and the previous list stays in
            // place because the swap happens only after the loop completes.
            try {
                List<GnssSatelliteStateInfo> satelliteStateInfoList = new ArrayList<>();

                int satelliteCount = status.getSatelliteCount();

                for (int i = 0; i != satelliteCount; ++i) {
                    // 需要定位的才输出
                    if (status.usedInFix(i)) {
                        GnssSatelliteStateInfo satelliteStateInfo = new GnssSatelliteStateInfo();

                        satelliteStateInfo.usedInFix = true;
                        satelliteStateInfo.type = status.getConstellationType(i);
                        satelliteStateInfo.id = status.getSvid(i);
                        satelliteStateInfo.azimuth = status.getAzimuthDegrees(i);
                        satelliteStateInfo.snr = status.getCn0DbHz(i);
                        satelliteStateInfo.elevation = status.getElevationDegrees(i);

                        satelliteStateInfoList.add(satelliteStateInfo);
                    }
                }

                mSatelliteStateInfos = satelliteStateInfoList;
                mSatelliteStateInfoTick = System.currentTimeMillis();
            } catch (Exception e) {
                LogHelper.forceLogBamai("onSatelliteStatusChanged error msg=" + e.getMessage());
            }
        }

        /**
         * Builds "tick;type,id,azimuth,snr,elevation;..." with no trailing separator; for example,
         * tick 1000 with one satellite (1, 5, 120.0, 35.5, 40.0) appends "1000;" and
         * "1,5,120.0,35.5,40.0;", and then the final ';' is removed.
         */
        private String getGnssSatelliteState() {
            String ret;

            long tick = mSatelliteStateInfoTick;
            // The volatile reference is read once and copied, so the loop works on one stable list
            // even if an update swaps in a new one.
            List<GnssSatelliteStateInfo> satelliteStateInfoList = new ArrayList<>(mSatelliteStateInfos);

            StringBuilder sb = new StringBuilder();

            // The tick is written only when satellites exist, so an empty list gives an empty
            // string rather than a bare timestamp.
            if(satelliteStateInfoList.size() > 0) {
                sb.append(tick);
                sb.append(";");
            }

            for(GnssSatelliteStateInfo satelliteStateInfo : satelliteStateInfoList) {
                sb.append(satelliteStateInfo.type);
                sb.append(",");
                sb.append(satelliteStateInfo.id);
                sb.append(",");
                sb.append(satelliteStateInfo.azimuth);
                sb.append(",");
                sb.append(satelliteStateInfo.snr);
                sb.append(",");
                sb.append(satelliteStateInfo.elevation);

                sb.append(";");
            }

            // Removes the ';' left after the last satellite entry.
            if(sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            ret = sb.toString();

            return ret;
        }
    }

    /**
     * Values copied from one GnssStatus entry; usedInFix is always true here because only
     * satellites used in the fix are recorded.
     */
    private class GnssSatelliteStateInfo {
        boolean usedInFix; // 该信号是否参与到测位中。
        int type; // 星座类型
        int id; // ID
        float azimuth; // 方位角
        float snr; // Carrier-To-Noise density，信号强度。
        float elevation; // 高度角
    }

    private static class SingletonHolder{
        static final GnssDataManager INSTANCE = new GnssDataManager();
    }
}
