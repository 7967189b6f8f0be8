/*
 * Tracks who wants fixes and drives one repeating locate loop on the work thread, while a subclass
 * supplies the strategy through the abstract hooks. Request and remove calls change the listener
 * maps under this object's lock. They then start or stop the loop: startIfIdle queues strategy
 * start-up followed by mLoop, and stopIfIdle drops pending rounds and queues the strategy
 * shutdown. Results come back through onRoundLocation, onDirectLocation and onRoundError and are
 * handed to the main thread. There takeTargets picks the listeners that are due. mRunning is the
 * flag every path checks before touching the work thread.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.didichuxing.bigdata.dp.locsdk.stat.GpsWeakStat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The listener bookkeeping every implementation generation shares. Continuous listeners are kept
 * with their interval; one locate round runs on the work thread at the shortest interval, and each
 * fix (from a round or pushed directly by GPS) reaches a listener at most once per its interval.
 * A one-shot listener gets the next result, fix or error, and is dropped. All callbacks run on the
 * main thread. The version supplies the strategy through the abstract hooks.
 */
public abstract class LocationManagerCore implements IDIDILocationManager {
    /**
     * Returned by the request and remove methods on success; ERR_NULL_LISTENER is returned only
     * when a request is given a null listener.
     */
    public static final int ERR_OK = 0;
    public static final int ERR_NULL_LISTENER = -1;

    protected final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion-ordered, so callbacks go out in the order listeners first asked. Requesting again
     * with the same listener replaces its option but keeps its place.
     */
    private final Map<DIDILocationListener, DIDILocationUpdateOption> mListeners = new LinkedHashMap<>();
    /**
     * Boot-clock time of the last fix each continuous listener got; a listener with no entry is
     * due at once.
     */
    private final Map<DIDILocationListener, Long> mLastDelivered = new HashMap<>();
    /**
     * Never holds the same listener twice, because requestLocationUpdateOnce checks before adding;
     * emptied every time takeTargets runs.
     */
    private final List<DIDILocationListener> mOnceListeners = new ArrayList<>();
    private final LocBusinessHelperCore mHelper;
    /**
     * Already converted to the requested coordinate type, because deliver stores it after
     * conversion.
     */
    private volatile DIDILocation mLastLocation;
    private volatile boolean mRunning;
    /**
     * The shortest interval among the continuous listeners, or the NORMAL value when there are
     * none; mLoop waits this long between rounds.
     */
    private volatile long mInterval = DIDILocationUpdateOption.IntervalMode.NORMAL.getValue();
    /**
     * Last status reported for the GPS provider through onStatus; 0 until the first report.
     */
    private volatile int mGpsStatus;
    private DIDILocationListener mNavListener;
    private String mNavBusinessId;
    private String mPhone;
    private String mAppVersion;
    private String mAppId;
    private String mToggleName;
    private File mLogPath;
    /**
     * Only COORDINATE_TYPE_WGS84 causes conversion in deliver; any other value passes fixes
     * through unchanged.
     */
    private volatile int mCoordinateType = DIDILocation.COORDINATE_TYPE_GCJ02;
    private boolean mOnlyOSLocationAbroad;

    /**
     * Runs a round, then queues itself again after the current mInterval, so a new interval takes
     * effect from the next gap. The mRunning check ends the chain if a stop came in between.
     */
    private final Runnable mLoop = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            retrieve();
            workThread().postDelayed(this, mInterval);
        }
    };

    /**
     * The helper passed here records every fix that deliver hands out.
     */
    protected LocationManagerCore(Context context, LocBusinessHelperCore helper) {
        mContext = context;
        mHelper = helper;
        // the business facades hand on to this generation's cells and recent fixes
        CellManager.getInstance().init(context);
        DIDILocBusinessHelper.getInstance().init(context);
        GpsWeakStat.getInstance().init(context);
    }

    /**
     * Strategy hooks, mLoop and the posted rounds all run on this thread, so they never overlap
     * one another.
     */
    protected abstract LocThread workThread();

    /** Builds and starts the strategy; runs on the work thread. */
    protected abstract void startStrategy();

    /** Stops and drops the strategy; runs on the work thread. */
    protected abstract void stopStrategy();

    /** One locate round; the strategy answers through onRoundLocation / onRoundError. */
    protected abstract void retrieve();

    /**
     * Called on the work thread, at start-up and whenever the shortest interval changes while
     * running.
     */
    protected abstract void applyInterval(long interval);

    /**
     * Posted only while running; a mode set while idle is only stored in Config.
     */
    protected abstract void applyLocateMode(Config.LocateMode mode);

    public Context getContext() {
        return mContext;
    }

    // ---------------- results from the strategy ----------------

    protected void onRoundLocation(DIDILocation location) {
        // Rounds and direct GPS pushes share the same delivery path, so both are spaced by each
        // listener's interval.
        deliver(location);
    }

    /** A fix the strategy pushed outside the rounds (GPS). */
    protected void onDirectLocation(DIDILocation location) {
        deliver(location);
    }

    /**
     * An error goes to every continuous listener regardless of spacing and also uses up the
     * pending one-shot listeners.
     */
    protected void onRoundError(final int errNo, final ErrInfo errInfo) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DIDILocationListener l : takeTargets(false)) {
                    l.onLocationError(errNo, errInfo);
                }
            }
        });
    }

    /** A provider status change (GPS: 512 no permission, 768 available, 1024 unavailable). */
    protected void onStatus(final String name, final int status) {
        // Only GPS statuses are stored and fed to the weak-signal statistics: 1024 reports weak,
        // 768 reports not weak, and 512 is only stored. Every status, GPS or not, is still passed
        // on to the continuous listeners.
        if (LocationManager.GPS_PROVIDER.equals(name)) {
            mGpsStatus = status;
            if (status == 768 || status == 1024) {
                GpsWeakStat.getInstance().onDiDiGpsWeakStateChanged(status == 1024);
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DIDILocationListener> targets;
                synchronized (LocationManagerCore.this) {
                    // Copied under the lock so the main-thread loop is not affected by listeners
                    // being added or removed meanwhile.
                    targets = new ArrayList<>(mListeners.keySet());
                }
                for (DIDILocationListener l : targets) {
                    l.onStatusUpdate(name, status, "");
                }
            }
        });
    }

    private void deliver(DIDILocation fix) {
        if (fix == null) {
            return;
        }
        // fixes inside the mainland come in GCJ-02; a caller that asked for type 0 gets WGS-84
        final DIDILocation location = mCoordinateType == DIDILocation.COORDINATE_TYPE_WGS84 ? fix.toWgs84() : fix;
        // Stored before the post, so getLastKnownLocation already returns this fix before any
        // listener is called.
        mLastLocation = location;
        mHelper.record(location);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DIDILocationListener l : takeTargets(true)) {
                    l.onLocationChanged(location);
                }
            }
        });
    }

    /**
     * The listeners due now: every one-shot listener (removed here) and, for fixes, each
     * continuous one whose interval has passed since its last fix; for errors all of them.
     */
    private synchronized List<DIDILocationListener> takeTargets(boolean fix) {
        List<DIDILocationListener> targets = new ArrayList<>();
        long now = Utils.getTimeBoot();
        for (Map.Entry<DIDILocationListener, DIDILocationUpdateOption> e : mListeners.entrySet()) {
            Long last = mLastDelivered.get(e.getKey());
            // a little slack so a fix arriving a few ms early in its round is not skipped
            if (!fix || last == null || now - last >= e.getValue().getInterval().getValue() - 200) {
                targets.add(e.getKey());
                if (fix) {
                    mLastDelivered.put(e.getKey(), now);
                }
            }
        }
        for (DIDILocationListener l : mOnceListeners) {
            // A listener that is both continuous and one-shot is called once, not twice.
            if (!targets.contains(l)) {
                targets.add(l);
            }
        }
        if (!mOnceListeners.isEmpty()) {
            mOnceListeners.clear();
            // Dropping the one-shot listeners may leave nobody listening, which ends the loop
            // right here.
            stopIfIdle();
        }
        return targets;
    }

    // ---------------- requests ----------------

    @Override
    public synchronized int requestLocationUpdates(DIDILocationListener listener, DIDILocationUpdateOption option) {
        if (listener == null) {
            return ERR_NULL_LISTENER;
        }
        // A null option becomes the default NORMAL interval.
        mListeners.put(listener, option != null ? option : getDefaultLocationUpdateOption());
        updateInterval();
        startIfIdle();
        return ERR_OK;
    }

    @Override
    public synchronized int requestLocationUpdateOnce(DIDILocationListener listener, String businessId) {
        if (listener == null) {
            return ERR_NULL_LISTENER;
        }
        if (!mOnceListeners.contains(listener)) {
            mOnceListeners.add(listener);
        }
        // When the loop is already running, an extra round is queued so the one-shot listener does
        // not wait a full interval. When this call started the loop, its first round is already
        // queued.
        if (!startIfIdle()) {
            workThread().post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the work thread because a remove may have stopped the loop after
                    // this was posted.
                    if (mRunning) {
                        retrieve();
                    }
                }
            });
        }
        return ERR_OK;
    }

    @Override
    public synchronized int removeLocationUpdates(DIDILocationListener listener) {
        // Removing a listener that was never added changes nothing and still returns ERR_OK.
        mListeners.remove(listener);
        mLastDelivered.remove(listener);
        mOnceListeners.remove(listener);
        updateInterval();
        stopIfIdle();
        return ERR_OK;
    }

    /**
     * mInterval is left as it was; the next request recomputes it.
     */
    public synchronized void removeAllListeners() {
        mListeners.clear();
        mLastDelivered.clear();
        mOnceListeners.clear();
        mNavListener = null;
        stopIfIdle();
    }

    @Override
    public int startNavLocate(DIDILocationListener listener, String businessID) {
        // Switches the locate mode for the whole SDK, not just for this listener.
        setLocateMode(Config.LocateMode.HIGH_ACCURATE);
        DIDILocationUpdateOption option = new DIDILocationUpdateOption();
        option.setInterval(DIDILocationUpdateOption.IntervalMode.NORMAL);
        option.setModuleKey(businessID);
        synchronized (this) {
            mNavListener = listener;
            mNavBusinessId = businessID;
        }
        GpsWeakStat.getInstance().onDiDiNaviStart(businessID);
        // The navigation listener is an ordinary continuous listener at the NORMAL interval, keyed
        // by businessID.
        return requestLocationUpdates(listener, option);
    }

    @Override
    public void stopNavLocate() {
        DIDILocationListener nav;
        synchronized (this) {
            nav = mNavListener;
            mNavListener = null;
        }
        // Does nothing when no navigation was started or it was already stopped.
        if (nav != null) {
            GpsWeakStat.getInstance().onDiDiNaviStop(mNavBusinessId);
            removeLocationUpdates(nav);
        }
    }

    /**
     * Called with the lock held. Example: listeners at 1000 and 3000 ms give 1000; with no
     * listeners the interval falls back to NORMAL. The strategy is told only when the value
     * changes and the loop is running; otherwise startIfIdle passes the value on later.
     */
    private void updateInterval() {
        long min = Long.MAX_VALUE;
        for (DIDILocationUpdateOption o : mListeners.values()) {
            min = Math.min(min, o.getInterval().getValue());
        }
        final long interval = min == Long.MAX_VALUE ? DIDILocationUpdateOption.IntervalMode.NORMAL.getValue() : min;
        if (interval != mInterval) {
            mInterval = interval;
            if (mRunning) {
                workThread().post(new Runnable() {
                    @Override
                    public void run() {
                        applyInterval(interval);
                    }
                });
            }
        }
    }

    /** True when this call started the rounds (a first round is then already queued). */
    private boolean startIfIdle() {
        // Called with the lock held, so two requests cannot both start the loop.
        if (mRunning) {
            return false;
        }
        mRunning = true;
        final long interval = mInterval;
        workThread().post(new Runnable() {
            @Override
            public void run() {
                startStrategy();
                applyInterval(interval);
                GpsWeakStat.getInstance().onDiDiLocServiceStart();
            }
        });
        // Posted after the start-up runnable on the same queue, so the first round always finds
        // the strategy built.
        workThread().post(mLoop);
        return true;
    }

    private void stopIfIdle() {
        // Stops only when there are no continuous and no one-shot listeners left.
        if (!mRunning || !mListeners.isEmpty() || !mOnceListeners.isEmpty()) {
            return;
        }
        mRunning = false;
        // Drops a queued round. A round already running still finishes, and its reschedule stops
        // at the mRunning check.
        workThread().removeCallbacks(mLoop);
        workThread().post(new Runnable() {
            @Override
            public void run() {
                stopStrategy();
                GpsWeakStat.getInstance().onDiDiLocServiceStop();
            }
        });
    }

    // ---------------- queries and settings ----------------

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public DIDILocation getLastKnownLocation() {
        return mLastLocation;
    }

    @Override
    public synchronized String getListenersInfo() {
        StringBuilder sb = new StringBuilder();
        for (DIDILocationUpdateOption o : mListeners.values()) {
            // Gives one "moduleKey:interval;" entry per continuous listener, or an empty string
            // when there are none.
            sb.append(o.getModuleKey()).append(':').append(o.getInterval().getValue()).append(';');
        }
        return sb.toString();
    }

    @Override
    public DIDILocationUpdateOption getDefaultLocationUpdateOption() {
        DIDILocationUpdateOption option = new DIDILocationUpdateOption();
        option.setInterval(DIDILocationUpdateOption.IntervalMode.NORMAL);
        return option;
    }

    @Override
    public int getGpsStatus() {
        return mGpsStatus;
    }

    /** 1 wifi on, 0 off. */
    @Override
    public int getWifiStatus() {
        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled() ? 1 : 0;
    }

    /** 1 SIM ready, 0 otherwise. */
    @Override
    public int getCellStatus() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
    }

    /**
     * Any exception counts as disabled, so an unreadable provider state reads as off.
     */
    private boolean providerEnabled(String provider) {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            return lm != null && lm.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isHighAccuracyLocationAvailable() {
        // Needs both GPS and network to be available, and both require a location permission.
        return isGpsLocationAvailable() && isNetLocationAvailable();
    }

    @Override
    public boolean isGpsLocationAvailable() {
        return Utils.isLocationPermissionGranted(mContext) && providerEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public boolean isNetLocationAvailable() {
        return Utils.isLocationPermissionGranted(mContext) && providerEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public boolean isLocationSwitchOff() {
        // True only when both providers are disabled; permission is not considered here.
        return !providerEnabled(LocationManager.GPS_PROVIDER) && !providerEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void setPhonenum(String phonenum) {
        mPhone = phonenum;
    }

    @Override
    public void setAppVersionName(String versionName) {
        mAppVersion = versionName;
    }

    @Override
    public void setAppid(String appid) {
        mAppId = appid;
    }

    @Override
    public void setApolloToggleName(String name) {
        mToggleName = name;
    }

    @Override
    public void setLogPath(File file) {
        mLogPath = file;
    }

    @Override
    public String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getBuildVersion() {
        return BuildConfig.BUILD_VERSION;
    }

    @Override
    public String getBuildBranch() {
        return BuildConfig.BUILD_BRANCH;
    }

    @Override
    public void setCoordinateType(int type) {
        mCoordinateType = type;
    }

    @Override
    public void setUseFlp(boolean isUse) {
        Config.setUseFlp(isUse);
    }

    @Override
    public void setOnlyOSLocationAbroad(boolean onlyOSLocationAbroad) {
        mOnlyOSLocationAbroad = onlyOSLocationAbroad;
    }

    @Override
    public void setLocatePermissonStrategy(Config.LocatePermissonStrategy strategy) {
        Config.setLocatePermissonStrategy(strategy);
    }

    @Override
    public void setLocateMode(final Config.LocateMode mode) {
        Config.setLocateMode(mode);
        if (mRunning) {
            workThread().post(new Runnable() {
                @Override
                public void run() {
                    applyLocateMode(mode);
                }
            });
        }
    }

    @Override
    @Deprecated
    public void setTimeServiceImpl(Object obj) {
    }
}
