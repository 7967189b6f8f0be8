/*
 * Records which satellites are used in the current GNSS fix and serves them as a compact string.
 * start registers a GnssStatus callback on the stat thread's handler after checking the API level,
 * fine-location permission and that the thread is alive; stop unregisters it. Each status update
 * replaces the callback's snapshot of fix-used satellites and its timestamp. getGnssSatelliteState
 * formats that snapshot on demand.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2.stat;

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
import com.didichuxing.bigdata.dp.locsdk.impl.v2.ThreadDispatcher;

import java.util.ArrayList;
import java.util.List;

public class GnssDataManager {
    /**
     * Non-null only while a callback is registered; start replaces it, and stop clears it after a
     * successful unregister.
     */
    private GnssStateCallback mGnssStateCallback;

    /**
     * A static table filled by start, keyed by the GnssStatus constellation constants.
     */
    private static final SparseArray<String> CONSTELLATION_NAMES = new SparseArray<>();

    private GnssDataManager() {
    }

    private static class SingletonHolder {
        static final GnssDataManager INSTANCE = new GnssDataManager();
    }

    public static GnssDataManager getInstance() {
        return GnssDataManager.SingletonHolder.INSTANCE;
    }

    public void start(Context context) {
        // GnssStatus and its callback exist from API 24, so older devices skip collection
        // entirely.
        if (Build.VERSION.SDK_INT < 24) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Callbacks are delivered through this thread's handler, so a dead thread could never run
        // them.
        if (!ThreadDispatcher.getStatThread().isAlive()) {
            return;
        }

        // put replaces existing keys, so repeated starts keep seven entries; keys 0 to 6 follow
        // GnssStatus.CONSTELLATION_UNKNOWN through CONSTELLATION_GALILEO.
        CONSTELLATION_NAMES.put(0, "UNKNOWN");
        CONSTELLATION_NAMES.put(1, "GPS");
        CONSTELLATION_NAMES.put(2, "SBAS");
        CONSTELLATION_NAMES.put(3, "GLONASS");
        CONSTELLATION_NAMES.put(4, "QZSS");
        CONSTELLATION_NAMES.put(5, "BEIDOU");
        CONSTELLATION_NAMES.put(6, "GALILEO");


        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            try {
                // Each call unregisters any earlier callback, then registers a new one and keeps
                // its reference for stop().
                if (mGnssStateCallback != null) {
                    lm.unregisterGnssStatusCallback(mGnssStateCallback);
                }
                mGnssStateCallback = new GnssStateCallback();
                lm.registerGnssStatusCallback(mGnssStateCallback, ThreadDispatcher.getStatThread().getHandler());
            } catch (Exception e) {
                LogHelper.forceLogBamai("registerGnssStatusCallback error msg=" + e.getMessage());
            }
        }
    }

    public void stop(Context context) {
        if (Build.VERSION.SDK_INT < 24) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (mGnssStateCallback == null) {
            return;
        }

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            try {
                lm.unregisterGnssStatusCallback(mGnssStateCallback);
                // The reference is cleared only after unregister succeeds; if that throws, it is
                // kept so a later stop can retry.
                mGnssStateCallback = null;
            } catch (Exception e) {
                LogHelper.forceLogBamai("unregisterGnssStatusCallback error msg=" + e.getMessage());
            }
        }
    }

    String getGnssSatelliteState() {
        // The field is read once so a concurrent stop cannot null it between the check and the
        // call; an empty string is returned when not started.
        GnssStateCallback callback = mGnssStateCallback;
        if (callback != null) {
            return callback.getGnssSatelliteState();
        }

        return "";
    }

    @TargetApi(Build.VERSION_CODES.N)
    private class GnssStateCallback extends GnssStatus.Callback {

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            try {
                List<GnssSatelliteStateInfo> stateInfos = new ArrayList<>();

                int count = status.getSatelliteCount();
                for (int i = 0; i != count; ++i) {
                    // Satellites not used in the fix are skipped, so a status with none used
                    // yields an empty list.
                    if (status.usedInFix(i)) {
                        GnssSatelliteStateInfo stateInfo = new GnssSatelliteStateInfo();

                        stateInfo.usedInFix = true;
                        stateInfo.type = status.getConstellationType(i);
                        stateInfo.id = status.getSvid(i);
                        stateInfo.azimuth = status.getAzimuthDegrees(i);
                        // snr holds the carrier-to-noise density in dB-Hz, as reported by
                        // getCn0DbHz.
                        stateInfo.snr = status.getCn0DbHz(i);
                        stateInfo.elevation = status.getElevationDegrees(i);

                        stateInfos.add(stateInfo);
                    }
                }

                mSatelliteStateInfos = stateInfos;
                mSatelliteStateInfoTick = System.currentTimeMillis();
            } catch (Exception e) {
                // On failure, the previous snapshot and tick stay in place.
                LogHelper.forceLogBamai("onSatelliteStatusChanged error msg=" + e.getMessage());
            }
        }

        /**
         * Only satellite status changes are recorded; start, stop and first-fix events are
         * ignored.
         */
        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onFirstFix(int ttffMillis) {
        }

        private volatile List<GnssSatelliteStateInfo> mSatelliteStateInfos = new ArrayList<>();
        volatile long mSatelliteStateInfoTick = 0;

        private String getGnssSatelliteState() {
            long tick = mSatelliteStateInfoTick;
            List<GnssSatelliteStateInfo> infos = new ArrayList<>(mSatelliteStateInfos);

            // For example, two used satellites give tick;1,12,45.0,38.5,60.0;5,7,120.0,30.0,25.0
            // once the trailing semicolon is dropped; no used satellites give an empty string with
            // no tick.
            StringBuilder sb = new StringBuilder();
            if (infos.size() > 0) {
                sb.append(tick);
                sb.append(";");
            }

            for (GnssSatelliteStateInfo info : infos) {
                sb.append(info.type);
                sb.append(",");
                sb.append(info.id);
                sb.append(",");
                sb.append(info.azimuth);
                sb.append(",");
                sb.append(info.snr);
                sb.append(",");
                sb.append(info.elevation);
                sb.append(";");

            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            return sb.toString();
        }
    }

    /**
     * Values for one fix-used satellite; usedInFix is set true for every entry because only such
     * satellites are collected.
     */
    private class GnssSatelliteStateInfo {
        // 卫星系统类型，gps，glonass等
        int type;
        int id;
        // 方位角
        float azimuth;
        // 载噪比
        float snr;
        // 仰角
        float elevation;

        boolean usedInFix;
    }
}
