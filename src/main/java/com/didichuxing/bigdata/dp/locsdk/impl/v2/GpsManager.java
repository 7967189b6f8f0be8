/*
 * Runs one shared GPS session on Android, started by requestListenGps when the first active
 * listener registers and stopped by removeListenGps when the last one leaves. Live fixes from the
 * location callback, plus a fallback that polls the last-known GPS location, are wrapped in
 * OSLocationWrapper, stored as the latest fix and pushed to active listeners, then passive ones.
 * The GPS status callback samples satellite counts and summed SNR at most about once a second, and
 * the getters report them only while they are under 5 seconds old. Location callbacks and the
 * polling task run on the work thread, and every start or stop call happens inside a method
 * synchronized on this instance.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.didichuxing.bigdata.dp.locsdk.LogHelper;
import com.didichuxing.bigdata.dp.locsdk.OSLocationWrapper;
import com.didichuxing.bigdata.dp.locsdk.SensorMonitor;
import com.didichuxing.bigdata.dp.locsdk.Utils;
import com.didichuxing.bigdata.dp.locsdk.ntp.TimeServiceManager;
import com.didichuxing.bigdata.dp.locsdk.ntp.TimeSource;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class GpsManager {
    //GPS 事件时间，GpsStatus.Listener 回调里面取出
    private long mLastGpsEventTime = 0;
    /**
     * Boot time of the last satellite-count log line, used to throttle that log to one per 10
     * seconds.
     */
    private long mLastLogGpsEventTime = 0;
    private GpsStatus mGpsStat = null;
    /**
     * Sum of the SNR of every satellite in the last processed status frame, not an average. It
     * stays -1 until the first frame arrives.
     */
    private float mGpsSignalLevel = -1;
    private int mTotalSatelliteNumber = 0;
    /**
     * Count of satellites flagged usedInFix in the last processed frame. It stays -1 until the
     * first frame arrives.
     */
    private int mFixLocSatelliteNum = -1;


    private LocationManager mLocationManager;
    private boolean mGpsStarted = false;
    /**
     * Raw LocationProvider status from the last onStatusChanged for "gps". It is -1 before any
     * such call and after stop. It is volatile because getLastGpsStatus may be read from a thread
     * other than the work thread.
     */
    private volatile int mLastGpsStatus = -1;
    /**
     * Boot time of the most recent GPS callback of either kind, recorded before any filtering, so
     * rejected or mock fixes still update it.
     */
    private long mGetGpsSignalTime = 0;
    private long mStartGpsTime;
    private long mGpsValidateInterval;

    private GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {

        @Override
        public void onGpsStatusChanged(int event) {
            // The time is stamped before the event is filtered, so it also counts events that
            // dispatchGpsStatusChange later drops.
            mGetGpsSignalTime = Utils.getTimeBoot();
            dispatchGpsStatusChange(event);
        }
    };

    private long mGpsBamaiLogTime = 0;
    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            mGetGpsSignalTime = Utils.getTimeBoot();

            // Fixes that Utils.locCorrect rejects are dropped before the mock flag, the NTP
            // reference or the fallback timer is touched.
            if (!Utils.locCorrect(location)) return;
            boolean mockLoc = Utils.isMockLocation(location);
            // The mock flag is recorded even when the fix is then dropped, so Utils still sees
            // that mocking occurred.
            Utils.setIsGpsMocked(mockLoc);
            if (mockLoc && !DIDILocationManagerImpl.enableMockLocation) {
                LogHelper.logBamai( "on gps callback, mock loc and disable mock!");
                return;
            }

            // gps时间戳，用于ntp校准
            // gps定位信息，校准系统定位返回的预测位置时间戳
            TimeServiceManager.getInstance().updateStandardTimeRef(TimeSource.GPS, location.getTime());
            LocNTPHelper.adjustSystemLocationTimestamp(location);

            ThreadDispatcher.getWorkThread().removeCallbacks(mRetrieveLastGPSLocTask);

            long currTime = System.currentTimeMillis();
            // Wall-clock throttle: a fix at 100000 ms logs and the next fix at 110000 ms does not
            // (10000 is not over 15000), but a fix at 115001 ms does.
            if(currTime - mGpsBamaiLogTime > 15000) {
                LogHelper.logBamai( "-onLocationChanged-: type gps, location: " + location.getLongitude() + "," + location.getLatitude() + ", " + location.getSpeed() + ", " + location.getBearing() + ", " + location.getAccuracy());
                mGpsBamaiLogTime = currTime;
            }

            final long sysTime = System.currentTimeMillis();
            mGPSLocation = new OSLocationWrapper(location, sysTime);
            // Source type 0 marks a live callback fix. isGPSCallbackAndOld checks only this type,
            // and the fallback task uses 1.
            mGPSLocation.setGpsSourceType(0);

            // Active listeners are notified before passive ones. Both sets are
            // CopyOnWriteArraySet, so a listener may add or remove listeners during its callback
            // without breaking the loop.
            notifyListenersLocation(mGPSLocation);
            notifyPassiveListenersLocation(mGPSLocation);

            ThreadDispatcher.getWorkThread().postDelayed(mRetrieveLastGPSLocTask, 30000);

            // 向SensorMonitor通知gps定位成功
            SensorMonitor.getInstance(mContext).setGpsFixedTimestamp(sysTime);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (!"gps".equals(provider)) return;

            mLastGpsStatus = status;
            // Each provider status is mapped to a numeric code and handed to
            // StatusBroadcastManager. Other status values update mLastGpsStatus but broadcast
            // nothing.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    notifyListenersStatus("gps", 1024);
                    LogHelper.logBamai( "gps provider out of service");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    notifyListenersStatus("gps", 1280);
                    LogHelper.logBamai( "gps provider temporarily unavailable");
                    break;
                case LocationProvider.AVAILABLE:
                    notifyListenersStatus("gps", 768);
                    LogHelper.logBamai( "gps provider available");
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogHelper.logBamai( "gps provider enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogHelper.logBamai( "gps provider disabled");
        }
    };

    /**
     * Fallback that reads the provider's last-known GPS location when live fixes stop. It is first
     * posted 4 s after start and then every 30 s after each live fix.
     */
    private Runnable mRetrieveLastGPSLocTask = new Runnable() {

        @Override
        public void run() {
            // stop nulls mLocationManager, so a run already queued after stop exits here without
            // re-posting itself.
            if (mLocationManager == null) return;

            try {
                Location l = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                // The location is accepted if it is neither flagged as mock nor taken while mock
                // settings are on, or if enableMockLocation allows mocks anyway.
                if (l != null && ((!Utils.isMockLocation(l) && !Utils.isMockSettingsON(mContext)) || DIDILocationManagerImpl.enableMockLocation)) {
                    long nowt = TimeServiceManager.getInstance().getNTPCurrenTimeMillis();
                    // Freshness is measured against the NTP clock: with nowt 100000 and a fix time
                    // of 93000, the age is 7000 ms, under 8000, so it passes. It must also be
                    // strictly newer than the stored fix, so the same last-known fix is never
                    // delivered twice.
                    if (Utils.locCorrect(l) && nowt - l.getTime() < 8 * 1000
                            && (mGPSLocation == null || l.getTime() > mGPSLocation.getLocation().getTime())) {
                        // gps定位信息，校准系统定位返回的预测位置时间戳
                        LocNTPHelper.adjustSystemLocationTimestamp(l);

                        final long sysTime = System.currentTimeMillis();
                        mGPSLocation = new OSLocationWrapper(l, sysTime);
                        // Source type 1 marks a fix taken from getLastKnownLocation rather than
                        // from the callback.
                        mGPSLocation.setGpsSourceType(1);

                        notifyListenersLocation(mGPSLocation);
                        notifyPassiveListenersLocation(mGPSLocation);

                        LogHelper.logBamai( "updateFromLastKnownLocation for gps success");
                    }
                }

                // The task re-posts itself every second, so polling continues until stop() or a
                // live fix removes it. An exception thrown before this line is logged and the
                // task is re-posted from the catch block.
                ThreadDispatcher.getWorkThread().postDelayed(mRetrieveLastGPSLocTask, 1000);
            } catch (Exception e) {
                LogHelper.logBamai( "retrieve last gps loc exception, " + e.getMessage());
                ThreadDispatcher.getWorkThread().postDelayed(mRetrieveLastGPSLocTask, 1000);
            }
        }
    };

    private Context mContext;
    private boolean mIsRunning;
    /**
     * Active listeners. Their count decides when GPS is started and stopped.
     */
    CopyOnWriteArraySet<GPSListener> mListeners = new CopyOnWriteArraySet<>();
    /**
     * Passive listeners receive the same fixes but never start or stop GPS, so they hear nothing
     * unless an active listener is registered.
     */
    CopyOnWriteArraySet<GPSListener> mPassiveListeners = new CopyOnWriteArraySet<>();
    OSLocationWrapper mGPSLocation;

    /**
     * Holder idiom: the JVM creates the singleton lazily and thread-safely on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        static final GpsManager sInstance = new GpsManager();
    }

    private GpsManager() {
    }

    public static GpsManager getInstance() {
        return InstanceHolder.sInstance;
    }


    /**
     * Must be called before the first listener registers. Otherwise start and stop return at once
     * and GPS never runs.
     */
    public void init(Context context) {
        mContext = context;
    }


    @SuppressWarnings("deprecation")
    private void start() {
        if (mContext == null) return;
        // Guards against double registration. On the no-provider path below the flag stays false,
        // so a later start tries again.
        if (mGpsStarted) return;

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (!Utils.hasGpsProvider(mLocationManager)) {
            LogHelper.logBamai( "initGpsListeners: does not found gps provider");
            return;
        }

        try {
            // Asks the platform for XTRA assistance data injection. Failure is ignored because
            // startup does not depend on it.
            boolean agps = mLocationManager.sendExtraCommand("gps", "force_xtra_injection", null);
            LogHelper.logBamai( "using agps: " + agps);
        } catch(Exception e) {
        }

        try {
            mLocationManager.addGpsStatusListener(mGpsStatusListener);

            // Updates are requested every 1000 ms with no minimum distance and are delivered on
            // the work thread's looper.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener, ThreadDispatcher.getWorkThread().getLooper());
            OmegaSDK.gpsRegister(new HashMap<>());
        } catch (Throwable t) {
            LogHelper.logBamai( "initGpsListeners exception, " + t.getMessage());
            // A SecurityException, such as a missing location permission, is broadcast with a
            // different code from other failures.
            notifyListenersStatus("gps", (t instanceof SecurityException) ? 512 : 1024);
        }

        mStartGpsTime = Utils.getTimeBoot();
        ThreadDispatcher.getWorkThread().postDelayed(mRetrieveLastGPSLocTask, 4000);

        // The flag is set after the registration attempt whether or not it threw, so stop still
        // runs its removals later.
        mGpsStarted = true;
    }

    private void notifyListenersStatus(String name, int status) {
        StatusBroadcastManager.getInstance().broadcastStatus(name, status);
    }

    /**
     * 获取最后一次有效的gps定位信息
     * 返回GPS上次获取的location，没有的话返回null
     */
    public OSLocationWrapper getGPSLocation() {
        return mGPSLocation;
    }

    private void notifyPassiveListenersLocation(OSLocationWrapper location) {
        for (GPSListener l : mPassiveListeners) {
            l.onLocationChanged(location);
        }
    }

    private void notifyListenersLocation(OSLocationWrapper location) {
        for (GPSListener l : mListeners) {
            l.onLocationChanged(location);
        }
    }


    /**
     * 判断GPS状态
     *
     * @param event 如果是GpsStatus.GPS_EVENT_SATELLITE_STATUS,就选状态结果里面一帧卫星信息
     */
    @SuppressWarnings("deprecation")
    private void dispatchGpsStatusChange(int event) {
        // Set to null by stop, which makes late status events no-ops.
        if (mLocationManager == null) {
            return;
        }

        final boolean enable;
        try {
            enable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Throwable e) {
            return;
        }
        if (!enable) {
            return;
        }

        switch (event) {

            case GpsStatus.GPS_EVENT_STARTED:
                LogHelper.logBamai( "gps event started");
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                LogHelper.logBamai( "gps event stopped");
                break;

            case GpsStatus.GPS_EVENT_FIRST_FIX:
                LogHelper.logBamai( "gps event first fix");
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // Satellite frames closer than 950 ms to the last processed frame are dropped:
                // frames at 0, 400 and 1000 ms process the first and the third.
                if (isGpsEventOverFreq())
                    return;
                try {
                    mLastGpsEventTime = Utils.getTimeBoot();
                    mGpsSignalLevel = 0;
                    mGpsStat = mLocationManager.getGpsStatus(null);
                    int maxSatellites = mGpsStat.getMaxSatellites();

                    Iterator<GpsSatellite> itorator = mGpsStat.getSatellites().iterator();
                    mTotalSatelliteNumber = 0;
                    mFixLocSatelliteNum = 0;
                    // The iteration is capped by getMaxSatellites. Both counters are reset first,
                    // so each frame replaces the previous counts rather than adding to them.
                    while (itorator.hasNext() && mTotalSatelliteNumber <= maxSatellites) {
                        GpsSatellite satellite = itorator.next();
                        mGpsSignalLevel += satellite.getSnr();
                        mTotalSatelliteNumber++;
                        if (satellite.usedInFix()) {
                            mFixLocSatelliteNum++;
                        }
                    }

                    if (!isLogGpsEventOverFreq()) {
                        mLastLogGpsEventTime = Utils.getTimeBoot();
                        LogHelper.logBamai( "gps satellite number:(" + mFixLocSatelliteNum + ")/" + mTotalSatelliteNumber + " level:" + mGpsSignalLevel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }


    private boolean isGpsEventOverFreq() {
        // At 0 no frame has been processed yet, so the first frame is never throttled.
        if (mLastGpsEventTime == 0) { //刚刚开启gps的时候
            return false;
        }
        return (Utils.getTimeBoot() - mLastGpsEventTime) < 950;
    }

    private boolean isLogGpsEventOverFreq() {
        if (mLastLogGpsEventTime == 0) { //刚刚开启gps的时候
            return false;
        }
        return (Utils.getTimeBoot() - mLastLogGpsEventTime) < 10000;
    }

    /**
     * 返回参与定位的卫星数，数据过期时返回-1。
     */
    public int getFixLocSatelliteNum() {
        // Stale after 5 s. While mLastGpsEventTime is still 0, the difference is the whole boot
        // time, so this returns -1 unless the device booted less than 5 s ago.
        if ((Utils.getTimeBoot() - mLastGpsEventTime) < 5000) {
            return mFixLocSatelliteNum;
        }
        return -1;
    }

    /**
     * 获取GPS信号。
     */
    public float getGpsSignalLevel() {
        if ((Utils.getTimeBoot() - mLastGpsEventTime) < 5000) {
            return mGpsSignalLevel;
        }
        return -1f;
    }


    public int getLastGpsStatus() {
        return mLastGpsStatus;
    }

    /**
     * Stops only if init ran, a LocationManager was obtained and start completed. Registered
     * listeners are kept, so reset can restart GPS for them.
     */
    @SuppressWarnings("deprecation")
    private void stop() {
        if(mContext == null) {
            return;
        }

        if (mLocationManager == null) {
            return;
        }

        if (!mGpsStarted) {
            return;
        }

        try {
            mLocationManager.removeGpsStatusListener(mGpsStatusListener);

            mLocationManager.removeUpdates(mLocationListener);
            OmegaSDK.gpsUnregister(new HashMap<>());
        } catch (Throwable t) {
            LogHelper.logBamai( "destroy exception, " + t.getMessage());
        }
        mLocationManager = null;

        // The polling task is removed after mLocationManager is cleared, so a run that slips
        // through still exits at its null check.
        ThreadDispatcher.getWorkThread().removeCallbacks(mRetrieveLastGPSLocTask);

        mLastGpsStatus = -1;
        mGpsStarted = false;
    }

    /**
     * 返回接收到gps消息的时间
     */
    public long getReceiveGpsSignalTime() {
        return mGetGpsSignalTime;
    }

    /**
     * 返回gps启动的时间
     */
    public long getStartedTime() {
        return mStartGpsTime;
    }


    /**
     * True only for live callback fixes (type 0) whose wall-clock receive time is more than 3000
     * ms ago. Polled fixes (type 1) always return false.
     */
    public boolean isGPSCallbackAndOld(OSLocationWrapper loc) {
        if (loc.getGpsSourceType() == 0) {
            if ((System.currentTimeMillis() - loc.getLocalTime() > 3000)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断现在gps是否是开启。
     */
    public boolean isProviderEnabled() {
        // Returns false when GPS has not been started or was stopped, since mLocationManager is
        // then null, and also when the permission check throws.
        if (mLocationManager != null) {
            try {
                return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                LogHelper.writeException(e);
            }
        }
        return false;
    }


    public interface GPSListener {
        void onLocationChanged(OSLocationWrapper location);
    }

    /**
     * Stopping on an empty set also covers removing a listener that was never added, which is
     * harmless because stop checks mGpsStarted.
     */
    public synchronized void removeListenGps(GPSListener listener) {
        mListeners.remove(listener);
        if (mListeners.size() == 0) {
            stop();
        }
    }

    public synchronized void requestListenGps(GPSListener listener) {
        // Only the first active listener starts GPS. Adding the same listener twice is a no-op,
        // because the set rejects duplicates.
        if (mListeners.size() == 0) {
            start();
        }
        mListeners.add(listener);
    }

    /**
     * Restarts GPS: stops now and, 2 s later on the work thread, starts again if any active
     * listener remains. The delayed task takes the same lock, so it cannot interleave with
     * requestListenGps or removeListenGps.
     */
    public synchronized void reset() {
        if (mListeners.size() > 0) {
            stop();
            ThreadDispatcher.getWorkThread().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (GpsManager.this) {
                        if (mListeners.size() > 0) {
                            LogHelper.logBamai( "restart gps->start");
                            start();
                        }
                    }
                }
            }, 2000);
        }
    }

    public void addPassiveListener(GPSListener listener) {
        mPassiveListeners.add(listener);
    }

    public void removePassiveListener(GPSListener listener) {
        mPassiveListeners.remove(listener);
    }

}
