/*
 * Wraps the Android GPS provider in one shared instance. init registers a GPS status monitor, then
 * either continuous updates every 1000 ms (HIGH_ACCURATE or null mode) or a one-shot request
 * (SAVE_GPS_POWER). Both listener paths feed receiveLocation, which drops invalid or disallowed
 * mock fixes, runs the rest through the inherited justify chain, caches the result as gpsLocation
 * and forwards it to the GPSListener. One-shot requests are paired with a timeout task on the work
 * thread that unregisters the listener if no fix arrives. A separate passive-provider listener
 * list is kept on the main thread. init must run before the other calls; destroy undoes it, and
 * reset runs destroy then init.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.didichuxing.bigdata.dp.locsdk.Config;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;
import com.didichuxing.bigdata.dp.locsdk.MockLocationChecker;
import com.didichuxing.bigdata.dp.locsdk.OSLocationWrapper;
import com.didichuxing.bigdata.dp.locsdk.SensorMonitor;
import com.didichuxing.bigdata.dp.locsdk.Utils;
import com.didichuxing.bigdata.dp.locsdk.ntp.TimeServiceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GpsManager extends LocBizWraper<Location> {
    private LocationManager mLocationManager;
    private OSLocationWrapper gpsLocation = null;
    /**
     * Boot-clock time of the last satellite-status event that was processed; 0 means none yet,
     * which turns the 950 ms throttle off.
     */
    private long mLastGpsEvent = 0L;
    /**
     * Set to 30000 in init; isGpsLocationValid treats a cached fix older than this as expired.
     */
    private long mGpsValidateInterval;
    private GpsStatus mGpsStat = null;
    /**
     * Sum of the SNR of every satellite in the latest status snapshot, not an average.
     */
    private float mGpsSignalLevel = 0;
    private int mSatelliteNumber = 0;
    private boolean mHasGpsProvider = false;
    /**
     * Lead time taken off the interval passed to delayExecuteSingleGpsLocate, so the one-shot
     * request starts before the interval ends.
     */
    private long mSingleGPSPriorTime = 4000;
    /**
     * Time a one-shot request may stay pending before WaitSingleGPSTask unregisters it.
     */
    private long mWaitSingleGPSTime = 8000;
    private Runnable mWaitSingleGPSTask = new WaitSingleGPSTask();
    private Runnable mSingleGPSLocateTask = new SingleGPSLocateTask();
    private Context mContext;
    /**
     * Boot-clock time of the last status event or location callback, stored even when the fix is
     * later rejected.
     */
    private long mGetGpsSignalTime = 0L;

    private GpsStatus.Listener mGpsStatusMonitor = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // Stored before dispatch, so it is updated even when dispatchGpsStatusChange returns
            // early because the provider is disabled.
            mGetGpsSignalTime = Utils.getTimeBoot();
            dispatchGpsStatusChange(event);
        }
    };
    private long mLastLogGpsEventTime;
    /**
     * Wall-clock time of the last logged location; it limits location logging to one entry every
     * 15 s.
     */
    private long mGpsBamaiLogTime = 0L;

    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            receiveLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            receiveStatus(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogHelper.logBamai("gps provider enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogHelper.logBamai("gps provider disabled");
            // Clearing the cached fix makes isGpsLocationValid return false until a new fix
            // arrives.
            gpsLocation = null;
        }
    };
    private SingleGPSLocationListener mSingleLocationListener = new SingleGPSLocationListener();
    private GPSListener mGPSLisener;

    /**
     * Returns the system's last known GPS fix only if it is not a mock (unless mocks are enabled),
     * passes Utils.locCorrect, is under 8000 ms old and survives the interceptor chain. The result
     * is wrapped with the current wall time. Any other case, including an exception or a destroyed
     * instance, returns null.
     */
    public OSLocationWrapper getLastValidSystemGpsLocation() {
        if (mLocationManager != null) {
            try {
                Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null)
                    return null;

                if (Utils.isMockLocation(location) && !DIDILocationManagerImpl.enableMockLocation)
                    return null;

                long lastKnownTime;
                // Age is Utils.getTimeBoot() minus the fix's elapsed-realtime in ms. For example,
                // 100000 minus 95000 gives 5000, which is accepted. When that field is 0, or on
                // older APIs, NTP time minus the fix's UTC time is used instead.
                if (Build.VERSION.SDK_INT >= 17) {
                    lastKnownTime = location.getElapsedRealtimeNanos() / 1000000;
                    if (lastKnownTime > 0) {
                        lastKnownTime = Utils.getTimeBoot() - lastKnownTime;
                    } else {
                        lastKnownTime = TimeServiceManager.getInstance().getNTPCurrenTimeMillis() - location.getTime();
                    }
                } else {
                    lastKnownTime = TimeServiceManager.getInstance().getNTPCurrenTimeMillis() - location.getTime();
                }

                boolean isLocationCorrect = Utils.locCorrect(location);
                if (isLocationCorrect && (lastKnownTime < 8000)) {
                    location = justify(location);
                    if (location != null) {
                        LocNTPHelper.adjustSystemLocationTimestamp(location);
                        return new OSLocationWrapper(location, System.currentTimeMillis());
                    }
                } else {
                    // Only fixes that fail the correctness check are logged; fixes that are merely
                    // stale are dropped without a log entry.
                    if (!isLocationCorrect) {
                        LogHelper.forceLogBamai(String.format("[gps-lastKnownLocation]incorrect:%.6f, %.6f, %b",
                                location.getLongitude(), location.getLatitude(), location.hasAccuracy()));
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return null;
    }

    public void setLocationListener(GPSListener gpsListener) {
        this.mGPSLisener = gpsListener;
    }

    private GpsManager() {
    }

    private static class SingletonHolder {
        /**
         * The holder class is initialised on first getInstance call, which gives a lazy instance
         * that the JVM class-loading rules initialise only once.
         */
        static final GpsManager sInstance = new GpsManager();
    }

    public static GpsManager getInstance() {
        return SingletonHolder.sInstance;
    }

    public void init(Context context, Config.LocateMode locMode) {
        if (context == null) {
            return;
        }

        // mContext and mLocationManager are set before the provider check, so destroy still runs
        // its cleanup after an init that found no GPS provider.
        mContext = context;
        mGpsValidateInterval = 30000L;
        mLocationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);

        mHasGpsProvider = Utils.hasGpsProvider(mLocationManager);
        if (!mHasGpsProvider) {
            LogHelper.logBamai("initGpsListeners: does not found gps provider");
            return;
        }

        try {
            // The result is only logged and any exception is swallowed, so init continues either
            // way.
            boolean res = mLocationManager.sendExtraCommand("gps", "force_xtra_injection", null);
            LogHelper.logBamai("using agps: " + res);
        } catch (Exception e) {
        }
        startGpsStatusMonitor();

        // A null mode counts as HIGH_ACCURATE. Any mode other than the two checked below starts no
        // location request, only the status monitor.
        if (locMode == null) {
            locMode = Config.LocateMode.HIGH_ACCURATE;
        }

        if (locMode == Config.LocateMode.HIGH_ACCURATE) {
            startContinousGpsLocate();
        } else if (locMode == Config.LocateMode.SAVE_GPS_POWER) {
            requestSingleGps();
        }
    }

    private void removeListenSingleGps() {
        if (!mHasGpsProvider) {
            return;
        }

        try {
            mLocationManager.removeUpdates(mSingleLocationListener);
            // Clearing the flag lets the next requestSingleGps register again.
            mSingleLocationListener.setIsUsing(false);
        } catch (Throwable t) {
            LogHelper.logBamai("remove single GPS exception, " + t.getMessage());
        }
    }

    /**
     * Timeout for a one-shot request: it runs mWaitSingleGPSTime after registration unless a fix
     * arrives first and cancels it.
     */
    private class WaitSingleGPSTask implements Runnable {

        @Override
        public void run() {
            removeListenSingleGps();
        }
    }

    // Starts the single GPS request mSingleGPSPriorTime ahead of the given interval.
    public void delayExecuteSingleGpsLocate(long locateInterval) {
        // Example: an interval of 10000 gives a delay of 6000; an interval of 3000 gives 0, so the
        // request is posted to run at once.
        long delayTime = 0;
        if (locateInterval - mSingleGPSPriorTime > 0) {
            delayTime = locateInterval - mSingleGPSPriorTime;
        }

        ThreadDispatcher.getWorkThread().postDelayed(mSingleGPSLocateTask, delayTime);
    }

    private class SingleGPSLocateTask implements Runnable {
        @Override
        public void run() {
            requestSingleGps();
        }
    }

    /**
     * Returns at once while a one-shot request is pending, so at most one such listener is
     * registered. After registering, it posts the 8000 ms timeout.
     */
    private void requestSingleGps() {
        if (!mHasGpsProvider) {
            return;
        }
        if (mSingleLocationListener.isUsing()) {
            return;
        }
        try {
            mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER,
                    mSingleLocationListener, Looper.myLooper());
            mSingleLocationListener.setIsUsing(true);
            ThreadDispatcher.getWorkThread().postDelayed(mWaitSingleGPSTask,mWaitSingleGPSTime);
        } catch (SecurityException e) {
            handleStartGpsException(e);
        } catch (Throwable t) {
            handleStartGpsException(t);
        }

    }

    private void startContinousGpsLocate() {
        try {
            // The parameters are a 1000 ms minimum interval and a 0 m minimum distance, so updates
            // are limited only by time.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    1000, 0, mLocationListener, Looper.myLooper());
        } catch (SecurityException e) {
            handleStartGpsException(e);
        } catch (Throwable t) {
            handleStartGpsException(t);
        }
    }

    public void reset(Context context, Config.LocateMode locMode) {
        // destroy runs first so the old listeners and tasks are removed before init registers new
        // ones.
        destroy();
        init(context, locMode);
    }

    private void handleStartGpsException(Throwable t) {
        LogHelper.logBamai("initGpsListeners exception, " + t.getMessage());
        // A SecurityException is broadcast as status 512 and any other failure as 1024.
        notifyGPSStatus(LocationManager.GPS_PROVIDER,
                t instanceof SecurityException ? 512 : 1024);
    }

    /**
     * mIsUsing marks a pending one-shot request so requestSingleGps does not register twice.
     */
    private class SingleGPSLocationListener implements LocationListener {

        private boolean mIsUsing = false;

        public boolean isUsing() {
            return this.mIsUsing;
        }

        public void setIsUsing(boolean isUsing) {
            mIsUsing = isUsing;
        }

        @Override
        public void onLocationChanged(Location location) {
            // On the first fix, the listener clears its flag, cancels the timeout and unregisters
            // before handing the fix to the same pipeline as continuous updates.
            setIsUsing(false);
            removeWaitSingleGPSTask();
            removeListenSingleGps();
            receiveLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogHelper.logBamai("gps provider disabled");
            gpsLocation = null;
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogHelper.logBamai("gps provider enabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            receiveStatus(provider, status, extras);
        }
    }

    private void removeWaitSingleGPSTask() {
        ThreadDispatcher.getWorkThread().removeCallbacks(mWaitSingleGPSTask);
    }

    private void receiveStatus(String provider, int status, Bundle extras) {
        // Only the GPS provider is handled. OUT_OF_SERVICE broadcasts 1024 and AVAILABLE
        // broadcasts 768; TEMPORARILY_UNAVAILABLE is only logged.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    notifyGPSStatus(LocationManager.GPS_PROVIDER, 1024);
                    LogHelper.logBamai("gps provider out of service");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    LogHelper.logBamai("gps provider temporarily unavailable");
                    break;
                case LocationProvider.AVAILABLE:
                    notifyGPSStatus(LocationManager.GPS_PROVIDER, 768);
                    LogHelper.logBamai("gps provider available");
                    break;
            }
        }
    }

    private void receiveLocation(Location location) {
        // Stored before the validity check, so a rejected fix still counts as a received signal
        // for getReceiveGpsSignalTime.
        mGetGpsSignalTime = Utils.getTimeBoot();
        boolean validLocation = Utils.locCorrect(location);

        if (!validLocation) {
            return;
        }
        boolean isMockLocation = Utils.isMockLocation(location);
        // The mock flag is recorded globally even when mock locations are allowed.
        Utils.setIsGpsMocked(isMockLocation);
        if (isMockLocation && !DIDILocationManagerImpl.enableMockLocation) {
            LogHelper.logBamai("on gps callback, mock loc and disable mock!");
            return;
        }

        long timestamp = System.currentTimeMillis();
        if (timestamp - mGpsBamaiLogTime > 15 * 1000) {
            LogHelper.forceLogBamai("-onLocationChanged-: type gps, location: " + location.getLongitude() +
                    "," + location.getLatitude() + ", " + location.getSpeed() + ", " +
                    location.getBearing() + ", " + location.getAccuracy() + ", " + location.getTime());
            mGpsBamaiLogTime = timestamp;
        }

        // justify returns null when an interceptor drops the fix; in that case nothing is cached,
        // forwarded or timestamped.
        location = justify(location);
        if (location != null) {
            LocNTPHelper.adjustSystemLocationTimestamp(location);
            // The wrapper's local time is taken after the timestamp adjustment, and
            // isGpsLocationValid measures age from this value.
            timestamp = System.currentTimeMillis();
            gpsLocation = new OSLocationWrapper(location, timestamp);
            mGPSLisener.onLocationChanged(gpsLocation.getLocation());
            SensorMonitor.getInstance(mContext).setGpsFixedTimestamp(timestamp);
        }

    }

    /**
     * Ignores every event while the GPS provider is disabled or while checking it throws.
     */
    private void dispatchGpsStatusChange(int event) {
        if (mLocationManager == null) {
            return;
        }
        boolean enabled = false;
        try {
            enabled = mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Throwable t) {
            return;
        }

        if (!enabled) {
            return;
        }

        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                LogHelper.logBamai("gps event started");
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                LogHelper.logBamai("gps event stopped");
                break;

            case GpsStatus.GPS_EVENT_FIRST_FIX:
                LogHelper.logBamai("gps event first fix");
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // Satellite snapshots are processed at most once per 950 ms.
                if (isGpsEventOverFreq())
                    break;

                try {
                    mLastGpsEvent = Utils.getTimeBoot();
                    // The level and count are reset on each processed event, so they describe only
                    // the latest snapshot.
                    mGpsSignalLevel = 0;
                    mGpsStat = mLocationManager.getGpsStatus(null);
                    int usedNum = 0;
                    int maxSatellites = mGpsStat.getMaxSatellites();
                    mSatelliteNumber = 0;
                    // Walks the satellite list, summing SNR and counting satellites (and
                    // separately those used in the fix), bounded by getMaxSatellites.
                    Iterator<GpsSatellite> iters = mGpsStat.getSatellites()
                            .iterator();
                    while (iters.hasNext() && mSatelliteNumber <= maxSatellites) {
                        GpsSatellite satellite = iters.next();
                        mGpsSignalLevel += satellite.getSnr();
                        mSatelliteNumber += 1;
                        if (satellite.usedInFix()) {
                            usedNum += 1;
                        }

                    }

                    // The satellite summary is logged at most once every 10 s.
                    if (!isLogGpsEventOverFreq()) {
                        mLastLogGpsEventTime = Utils.getTimeBoot();
                        LogHelper.forceLogBamai("gps satellite number:("
                                + usedNum + ")/" + mSatelliteNumber
                                + " level:" + mGpsSignalLevel);
                    }

                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Example: if the last event was at 10000 ms, a new event at 10500 is skipped, while one at
     * 11000 is processed.
     */
    private boolean isGpsEventOverFreq() {
        if (mLastGpsEvent == 0) {
            return false;
        }

        if (Utils.getTimeBoot() - mLastGpsEvent < 950) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isLogGpsEventOverFreq() {
        if (mLastLogGpsEventTime == 0) {
            return false;
        }

        if (Utils.getTimeBoot() - mLastLogGpsEventTime < 10000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing before init has set both fields. Otherwise it stops continuous and one-shot
     * requests, cancels their pending tasks, removes the status monitor and clears the cache.
     * Passive listeners are not touched. Nulling mLocationManager makes a second call a no-op and
     * makes getLastValidSystemGpsLocation return null.
     */
    public void destroy() {
        if (mContext == null || mLocationManager == null) {
            return;
        }

        try {
            stopContinuosGpsLocate();
            clearSingleGps();
        } catch (Throwable t) {
            LogHelper.logBamai("destroy exception, " + t.getMessage());
        }

        stopGpsStatusMonitor();
        gpsLocation = null;
        mLocationManager = null;
    }

    /**
     * Removes the one-shot listener, any delayed request posted by delayExecuteSingleGpsLocate,
     * and the timeout task.
     */
    private void clearSingleGps() {
        removeListenSingleGps();
        removeSingleGpsTask();
        removeWaitSingleGPSTask();
    }

    private void stopContinuosGpsLocate() {
        mLocationManager.removeUpdates(mLocationListener);
    }

    private void removeSingleGpsTask() {
        ThreadDispatcher.getWorkThread().removeCallbacks(mSingleGPSLocateTask);
    }

    /**
     * True when the cached fix passes locCorrect and is younger than 30000 ms; an expired cache is
     * cleared here. For example, a fix cached at 1000 and checked at 25000 is 24000 old and valid.
     * Unless mocks are enabled, it is still rejected if the mock setting is on or the fix is a
     * mock.
     */
    public boolean isGpsLocationValid() {
        boolean ret = false;
        if (gpsLocation != null && Utils.locCorrect(gpsLocation.getLocation())) {
            ret = System.currentTimeMillis() - gpsLocation.getLocalTime() < mGpsValidateInterval;
            if (!ret) {
                gpsLocation = null;
            }

            if (ret) {
                if (DIDILocationManagerImpl.enableMockLocation) {
                    return true;
                }
                if (Utils.isMockSettingsON(mContext)) {
                    LogHelper.logBamai("Mock GPS switch is ON, SDK ignore GPS");
                    return false;
                } else if (Utils.isMockLocation(gpsLocation.getLocation())) {
                    LogHelper.logBamai("Mock GPS location tested, SDK ignore GPS");
                    return false;
                } else {
                    return true;
                }
            }
        }

        return ret;
    }

    public OSLocationWrapper getGpsLocation() {
        return gpsLocation;
    }

    public long getReceiveGpsSignalTime() {
        // Returns a boot-clock time; it is 0 before any status event or location callback.
        return mGetGpsSignalTime;
    }

    public interface GPSListener {
        void onLocationChanged(Location location);
    }

    /**
     * Passive updates are delivered on the main looper with the same 1000 ms / 0 m limits;
     * failures are ignored.
     */
    private void requestPassiveListenerInternal(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                locationManager.requestLocationUpdates(
                        LocationManager.PASSIVE_PROVIDER,
                        1000L, 0,
                        mPassiveListenerInternal, ThreadDispatcher.getMainThread().getLooper());
            } catch (Exception ignored) {
            }
        }
    }

    private void removePassiveListenerInternal(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(mPassiveListenerInternal);
            } catch (Exception ignored) {
            }
        }
    }

    public void requestPassiveListener(final Context context,
                                       final GPSListener listener) {
        // Work is posted to the main thread, where passive callbacks also arrive, so
        // mPassiveListeners is only changed and read there. Registration happens only when the
        // list goes from empty to one entry; adding the same listener twice puts it in the list
        // twice.
        ThreadDispatcher.getMainThread().post(new Runnable() {
            @Override
            public void run() {
                mPassiveListeners.add(listener);
                if (mPassiveListeners.size() == 1) {
                    requestPassiveListenerInternal(context);
                }
            }
        });
    }

    public void removePassiveListener(final Context context,
                                      final GPSListener listener) {
        // The system listener is removed once the list is empty after this removal.
        ThreadDispatcher.getMainThread().post(new Runnable() {
            @Override
            public void run() {
                mPassiveListeners.remove(listener);
                if (mPassiveListeners.size() == 0) {
                    removePassiveListenerInternal(context);
                }
            }
        });
    }

    // Passive Provider
    private List<GPSListener> mPassiveListeners = new ArrayList<>();
    /**
     * Forwards only fixes whose provider is "gps" to every passive listener, and skips mock fixes
     * unless mock locations are enabled.
     */
    private LocationListener mPassiveListenerInternal = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                String provier = location.getProvider();
                if (TextUtils.equals(provier, "gps")) {
                    if (DIDILocationManagerImpl.enableMockLocation || !MockLocationChecker.isMockLocation(mContext, location)) {
                        for (GPSListener listener : mPassiveListeners) {
                            listener.onLocationChanged(location);
                        }
                    }
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void startGpsStatusMonitor() {
        try {
            if (mLocationManager != null) {
                // Registered only when the manager exists; any exception is swallowed so init
                // continues.
                mLocationManager.addGpsStatusListener(mGpsStatusMonitor);
            }
        } catch (Exception ex) {
        }
    }

    private void stopGpsStatusMonitor() {
        try {
            if (mLocationManager != null) {
                mLocationManager.removeGpsStatusListener(mGpsStatusMonitor);
            }
        } catch (Exception ex) {
        }
    }

    private void notifyGPSStatus(String provider, int status) {
        // Status codes from this class go out through StatusBroadcastManager under the given
        // provider name.
        StatusBroadcastManager.getInstance().broadcastStatus(provider, status);
    }


}
