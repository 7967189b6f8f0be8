/*
 * Collects per-trip GPS quality statistics during navigation and reports them as analytics events.
 * Every callback posts its work to the stat thread. The trip state set by onDiDiNaviStart gates
 * the location callbacks: while a trip runs, each usable fix from the three sources (dloc, aloc,
 * anavi) is compared with that source's previous usable fix to record gaps. onDiDiNaviStop closes
 * any trailing gap and sends one summary event, while weak-signal changes are sent as separate
 * events during the trip. init must run first, since it sets the context and starts the stat
 * thread that every other callback posts to.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3.stat;

import android.content.Context;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.model.AMapNaviLocation;
import com.didi.flp.FusionLocationProvider;
import com.didi.mapbizinterface.common.AppStateMonitor;
import com.didi.vdr.entity.VDRLinkInfo;
import com.didichuxing.bigdata.dp.locsdk.ApolloProxy;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;
import com.didichuxing.bigdata.dp.locsdk.Utils;
import com.didichuxing.bigdata.dp.locsdk.impl.v3.GpsManager;
import com.didichuxing.bigdata.dp.locsdk.impl.v3.ThreadDispatcher;
import com.didichuxing.bigdata.dp.locsdk.stat.GpsWeakStat;
import com.didichuxing.bigdata.dp.locsdk.stat.IGpsWeakStat;
import com.didichuxing.omega.sdk.common.record.Event;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens to app foreground and background changes so that both event kinds can report how
 * long the app has been in the background.
 */
public class GpsWeakStatImpl implements IGpsWeakStat, AppStateMonitor.OnAppStateChangedListener {

    // 缺失GPS定位的时间阈值，做阈值保护，不统计太短的缺失
    private static final long UNAVAILABLE_TIME_THRESHOLD = 3 * 1000L;

    // 缺失GPS定位的距离阈值
    private static final float UNAVAILABLE_DIST_THRESHOLD = 60.0f;

    /**
     * Gap kinds stored in each Duration: missing before the first usable fix, between two fixes,
     * after the last fix until trip stop, or no usable fix in the whole trip.
     */
    private static final int UNAVAILABLE_TYPE_NAVI_START  = 1;
    private static final int UNAVAILABLE_TYPE_NAVI_MIDDLE = 2;
    private static final int UNAVAILABLE_TYPE_NAVI_STOP   = 3;
    private static final int UNAVAILABLE_TYPE_NAVI_WHOLE  = 4; // 行程全程

    /**
     * Codes sent as the source attribute of the weak-signal event.
     */
    private static final int WEAK_SROUCE_DIDI       = 1;
    private static final int WEAK_SROUCE_AMAP       = 2;
    private static final int WEAK_SROUCE_START_NAVI = 3;

    private Context mContext;

    private String mOrderId;

    /**
     * Written only inside stat-thread tasks, but volatile so that isDidiNaviRunning can read it
     * from any caller thread.
     */
    private volatile boolean mDiDiNaviRunning = false;
    /**
     * Last weak flag seen from the DiDi source; it is updated even outside a trip, so the first
     * change inside a trip is judged against the real prior state, and it is reset to false at
     * trip stop.
     */
    private volatile boolean mDiDiGpsWeak = false;

    /**
     * Wall-clock start of the current trip in ms, the baseline for START and WHOLE gaps.
     */
    private long mDiDiNaviStartTick;
    private DIDILocation mLastDidiUsableLocation; // 上一个可用位置
    private long         mLastDidiUsableLocationRecvTick; // 上一个可用位置的时间戳
    private ArrayList<Duration> mDidiUnavailableDurations = new ArrayList<>(); // dloc缺失GPS定位时间

    /**
     * Same bookkeeping as the dloc fields, here for AMap locations (aloc) and below for AMap
     * navigation locations (anavi).
     */
    private AMapLocation mLastAMapUsableLocation;
    private long         mLastAMapUsableLocationRecvTick;
    private ArrayList<Duration> mAMapUnavailableDurations = new ArrayList<>();

    private AMapNaviLocation mLastAMapNaviUsableLocation;
    private long             mLastAMapNaviUsableLocationRecvTick;
    private ArrayList<Duration> mAMapNaviUnavailableDurations = new ArrayList<>();

    /**
     * App state plus SystemClock.elapsedRealtime ticks of its last change and of the first
     * foreground; these use the boot clock while trip ticks use wall-clock time, and the two are
     * never subtracted from each other.
     */
    private volatile AppStateMonitor.AppState mAppState = AppStateMonitor.AppState.UNKNOWN;
    private volatile long mAppStateTick = 0;
    private volatile long mFirstForegroundTick = 0;

    @Override
    public void init(Context context) {
        LogHelper.forceLogBamai("GpsWeakStat STAT_ENABLED=" + GpsWeakStat.STAT_ENABLED +
            " STAT_WEAK_ENABLED=" + GpsWeakStat.STAT_WEAK_ENABLED + " STAT_UNAVAILABLE_ENABLED=" + GpsWeakStat.STAT_UNAVAILABLE_ENABLED);
        // The application context is kept and reused by every later callback and event.
        mContext = context.getApplicationContext();
        // The stat thread is started here, before any callback below posts work to it.
        ThreadDispatcher.getStatThread().start();
        AppStateMonitor.getInstance().addOnAppStateChangedListener(this);
    }

    @Override
    public void onDiDiLocServiceStart() {
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                // Starts the collectors whose latest locations and GNSS state are attached to
                // weak-signal events.
                DiDiNaviLocationCenter.getInstance().startLocation(mContext);
                AMapLocationCenter.getInstance().startLocation(mContext);
                GnssDataManager.getInstance().start(mContext);
            }
        });
    }

    @Override
    public void onDiDiLocServiceStop() {
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                DiDiNaviLocationCenter.getInstance().stopLocation(mContext);
                AMapLocationCenter.getInstance().stopLocation(mContext);
                GnssDataManager.getInstance().stop(mContext);
            }
        });
    }

    @Override
    public void onDiDiLocationChanged(final DIDILocation location) {
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                // Locations outside a trip are ignored entirely, so they neither create gaps nor
                // become the previous fix.
                if (!mDiDiNaviRunning) {
                    return;
                }
                // Only usable GPS fixes close a gap; other fixes leave the last usable fix and
                // tick unchanged, so a run of network fixes counts as missing GPS.
                if (StatUtils.isLocationUsable(location)) {
                    refreshUnavailableDurationsWhenLocationChanged("dloc", mDiDiNaviStartTick,
                        mLastDidiUsableLocationRecvTick, StatUtils.calcLocationDist(location, mLastDidiUsableLocation),
                        mDidiUnavailableDurations);
                    mLastDidiUsableLocation = location;
                    // The receive time, not the fix time, is stored, so gaps measure how long no
                    // usable fix arrived.
                    mLastDidiUsableLocationRecvTick = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    public void onDiDiNaviStart(final String orderId) {
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                LogHelper.forceLogBamai("onDiDiNaviStart oldState=" + mDiDiNaviRunning);
                mOrderId = orderId;

                // All three sources are reset so that gaps from an earlier trip cannot leak in;
                // the start tick and running flag are set only after the reset.
                mLastDidiUsableLocation = null;
                mLastDidiUsableLocationRecvTick = 0L;
                mDidiUnavailableDurations.clear();

                mLastAMapUsableLocation = null;
                mLastAMapUsableLocationRecvTick = 0L;
                mAMapUnavailableDurations.clear();

                mLastAMapNaviUsableLocation = null;
                mLastAMapNaviUsableLocationRecvTick = 0L;
                mAMapNaviUnavailableDurations.clear();

                mDiDiNaviStartTick = System.currentTimeMillis();
                mDiDiNaviRunning = true;
            }
        });
    }

    @Override
    public void onDiDiNaviStop(final String orderId) {
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                LogHelper.forceLogBamai("onDiDiNaviStop oldState=" + mDiDiNaviRunning);
                // 未在导航中则忽略
                if (!mDiDiNaviRunning) {
                    return;
                }

                // Each source's trailing gap must be closed before trackGpsUnavailable reads the
                // lists.
                refreshUnavailableDurationsWhenNaviStop("dloc", mDiDiNaviStartTick,
                    mLastDidiUsableLocationRecvTick, mDidiUnavailableDurations);
                refreshUnavailableDurationsWhenNaviStop("aloc", mDiDiNaviStartTick,
                    mLastAMapUsableLocationRecvTick, mAMapUnavailableDurations);
                refreshUnavailableDurationsWhenNaviStop("anavi", mDiDiNaviStartTick,
                    mLastAMapNaviUsableLocationRecvTick, mAMapNaviUnavailableDurations);

                trackGpsUnavailable();
                // The next trip then starts from not weak.
                mDiDiGpsWeak = false;
                mDiDiNaviRunning = false;
            }
        });
    }

    @Override
    public boolean isDidiNaviRunning() {
        // Plain volatile read; it may lag a start or stop still queued on the stat thread.
        return mDiDiNaviRunning;
    }

    @Override
    public void onDiDiGpsWeakStateChanged(final boolean isWeak) {
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                LogHelper.forceLogBamai("onDiDiGpsWeakStateChanged isWeak=" + isWeak);
                if (mDiDiNaviRunning) {
                    // 行程中状态变化才上报
                    if (isWeak != mDiDiGpsWeak) {
                        // Repeated reports of the same state are dropped, so a trip gets one event
                        // per transition.
                        trackGpsWeak(isWeak, WEAK_SROUCE_DIDI);
                    }
                }
                mDiDiGpsWeak = isWeak;
            }
        });
    }

    @Override
    public void onAMapLocationChanged(Object locationObj) {
        // The cast runs on the caller thread; any other object type becomes null, which
        // isLocationUsable rejects.
        final AMapLocation location = locationObj instanceof AMapLocation ? (AMapLocation) locationObj : null;
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                if (!mDiDiNaviRunning) {
                    return;
                }
                if (StatUtils.isLocationUsable(location)) {
                    refreshUnavailableDurationsWhenLocationChanged("aloc", mDiDiNaviStartTick,
                        mLastAMapUsableLocationRecvTick, StatUtils.calcLocationDist(location, mLastAMapUsableLocation),
                        mAMapUnavailableDurations);
                    mLastAMapUsableLocation = location;
                    mLastAMapUsableLocationRecvTick = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    public void onAMapNaviLocationChanged(Object locationObj) {
        final AMapNaviLocation location = locationObj instanceof AMapNaviLocation ? (AMapNaviLocation) locationObj : null;
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                if (!mDiDiNaviRunning) {
                    return;
                }
                // 先交给AMapNaviCenter记录位置
                AMapNaviCenter.getInstance().onLocationChanged(location);
                if (StatUtils.isLocationUsable(location)) {
                    refreshUnavailableDurationsWhenLocationChanged("anavi", mDiDiNaviStartTick,
                        mLastAMapNaviUsableLocationRecvTick, StatUtils.calcLocationDist(location, mLastAMapNaviUsableLocation),
                        mAMapNaviUnavailableDurations);
                    mLastAMapNaviUsableLocation = location;
                    mLastAMapNaviUsableLocationRecvTick = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    public void onAMapNaviTextUpdate(final String text) {
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                // 不受导航状态限制
                AMapNaviCenter.getInstance().onNaviTextUpdate(text);
            }
        });
    }

    @Override
    public void onAMapGpsWeakStateChanged(final boolean isWeak) {
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                if (mDiDiNaviRunning) {
                    // Unlike the DiDi source, every AMap report during a trip is sent, repeated
                    // states included.
                    trackGpsWeak(isWeak, WEAK_SROUCE_AMAP);
                }
            }
        });
    }

    @Override
    public void onAppStateChanged(final AppStateMonitor.AppState state, final String reason) {
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                // The tick moves only on a real change, so bg_duration counts from entering the
                // background, not from a repeated notification.
                if (state != mAppState) {
                    mAppState = state;
                    mAppStateTick = SystemClock.elapsedRealtime();
                    // Set once, at the first foreground; until then it stays 0 and app_duration
                    // equals time since boot.
                    if (state == AppStateMonitor.AppState.FOREGROUND && mFirstForegroundTick == 0) {
                        mFirstForegroundTick = SystemClock.elapsedRealtime();
                    }
                }
            }
        });
    }

    // 行程停止时计算
    private void refreshUnavailableDurationsWhenNaviStop(String source,
                                                         long naviStartTick, long lastRecvTick, List<Duration> durations) {
        // Example: a trip starts at 0 and stops at 10,000; a last usable fix at 6,000 gives a
        // 4,000 ms STOP gap, no fix at all gives a 10,000 ms WHOLE gap, and a trip of 3,000 ms or
        // less adds nothing.
        long naviStopTick = System.currentTimeMillis();
        long dura = naviStopTick - naviStartTick;

        if (dura > UNAVAILABLE_TIME_THRESHOLD) {
            // A tick of 0 means no usable fix arrived in this trip, since trip start resets it.
            if (lastRecvTick > 0L) {
                long lastDura = naviStopTick - lastRecvTick;
                if (lastDura > UNAVAILABLE_TIME_THRESHOLD) {
                    durations.add(new Duration(UNAVAILABLE_TYPE_NAVI_STOP, lastRecvTick, naviStopTick));
                    LogHelper.forceLogBamai("addUnavailableDurations scene=navistop source=" + source
                        + " duration=" + lastDura + " last=" + lastRecvTick);
                }
            } else {
                // 整个行程中都没有收到过可用定位
                durations.add(new Duration(UNAVAILABLE_TYPE_NAVI_WHOLE, naviStartTick, naviStopTick));
                LogHelper.forceLogBamai("addUnavailableDurations scene=navistop source=" + source
                    + " duration=" + dura + " last=" + naviStartTick);
            }
        }
    }

    // 收到定位时计算
    private void refreshUnavailableDurationsWhenLocationChanged(String source,
                                                                long naviStartTick, long lastRecvTick, double dist, List<Duration> durations) {
        long recvTick = System.currentTimeMillis();

        // Example: previous fix received at 10,000 and this one at 15,000, 80 m apart; 5,000 >
        // 3,000 and 80 > 60, so a MIDDLE gap from 10,000 to 15,000 is added, while at 40 m apart
        // the pause is skipped as drift.
        if (lastRecvTick > 0L) {
            long dura = recvTick - lastRecvTick;
            // 过滤GPS漂移产生的缺失
            if (dura > UNAVAILABLE_TIME_THRESHOLD && dist > UNAVAILABLE_DIST_THRESHOLD) {
                durations.add(new Duration(UNAVAILABLE_TYPE_NAVI_MIDDLE, lastRecvTick, recvTick));
                LogHelper.forceLogBamai("addUnavailableDurations scene=loc source=" + source
                    + " duration=" + dura + " last=" + lastRecvTick + " dist=" + dist);
            }
        } else {
            // First usable fix of the trip: the time since trip start is a START gap, e.g. start 0
            // and first fix at 4,000 add 4,000 ms; dist is unused here, so the Float.MAX_VALUE
            // returned for a missing previous fix has no effect.
            long dura = recvTick - naviStartTick;
            if (dura > UNAVAILABLE_TIME_THRESHOLD) {
                durations.add(new Duration(UNAVAILABLE_TYPE_NAVI_START, naviStartTick, recvTick));
                LogHelper.forceLogBamai("addUnavailableDurations scene=firstloc source=" + source
                    + " duration=" + dura + " last=" + naviStartTick);
            }
        }
    }

    /**
     * Builds one weak-signal event from the latest fix of each collector, the route id, GPS and
     * GNSS status, permission and switch levels and app and device state, then sends it through
     * OmegaSDK; nothing is sent when STAT_WEAK_ENABLED is off.
     */
    private void trackGpsWeak(boolean isWeak, int source) {
        if (!GpsWeakStat.STAT_WEAK_ENABLED) {
            return;
        }

        Event event = new Event("locsdk_stat_navi_gps_weak");
        event.putAttr("status", isWeak ? "1" : "0");
        // String.valueOf turns a missing order id into the text null.
        event.putAttr("oid", String.valueOf(mOrderId));
        event.putAttr("source", source);
        event.putAttr("loc_dloc", DiDiNaviLocationCenter.getInstance().getLastLocationString());
        event.putAttr("loc_aloc", AMapLocationCenter.getInstance().getLastLocationString());
        event.putAttr("loc_anavi", AMapNaviCenter.getInstance().getLastLocationString());
        event.putAttr("routeid", getRouteId(mContext));
        FusionLocationProvider.getInstance(mContext).getLastMMInfo();
        event.putAttr("gps_satellite_num", GpsManager.getInstance().getFixLocSatelliteNum());
        event.putAttr("gps_snr", GpsManager.getInstance().getGpsSignalLevel());
        event.putAttr("gps_permission", Utils.getLocationPermissionLevel(mContext));
        event.putAttr("gps_switch", Utils.getLocationSwitchLevel(mContext));
        event.putAttr("gps_status", GpsManager.getInstance().getLastGpsStatus());
        event.putAttr("gps_gnss_status", GnssDataManager.getInstance().getGnssSatelliteState());
        event.putAttr("chip", Utils.getChipInfo());
        boolean bg = (mAppState == AppStateMonitor.AppState.BACKGROUND);
        event.putAttr("bg", bg ? "1" : "0");
        // Time spent in the background so far; 0 in the foreground or any other state.
        event.putAttr("bg_duration", bg ? (SystemClock.elapsedRealtime() - mAppStateTick) : 0L);
        event.putAttr("boot_duration", SystemClock.elapsedRealtime());
        event.putAttr("app_duration", SystemClock.elapsedRealtime() - mFirstForegroundTick);
        event.putMemInfo();
        event.putBatteryInfo();
        event.putNetType();
        event.putAttr("sdk_version", "2.8.018");
        event.putAttr("navi_collection_group", ApolloProxy.getInstance().getNaviCollectionGroup());
        event.putAttr("navi_open_evaluation", ApolloProxy.getInstance().getNaviOpenEvaluation() ? "1" : "0");
        OmegaSDK.trackEvent(event);
    }

    /**
     * Sends the trip summary: per source, the total gap time and the gap list, plus trip start and
     * end wall-clock times and app state; it reads the lists that the next trip start clears.
     */
    private void trackGpsUnavailable() {
        if (!GpsWeakStat.STAT_UNAVAILABLE_ENABLED) {
            return;
        }

        Event event = new Event("locsdk_stat_navi_gps_unavailable");
        // Unlike trackGpsWeak, the raw order id is passed here without String.valueOf.
        event.putAttr("oid", mOrderId);
        event.putAttr("navi_start_time", mDiDiNaviStartTick);
        event.putAttr("navi_end_time", System.currentTimeMillis());
        event.putAttr("duration_dloc", StatUtils.getListSumString(mDidiUnavailableDurations));
        event.putAttr("detail_dloc", StatUtils.getListItemsString(mDidiUnavailableDurations));
        event.putAttr("duration_aloc", StatUtils.getListSumString(mAMapUnavailableDurations));
        event.putAttr("detail_aloc", StatUtils.getListItemsString(mAMapUnavailableDurations));
        event.putAttr("duration_anavi", StatUtils.getListSumString(mAMapNaviUnavailableDurations));
        event.putAttr("detail_anavi", StatUtils.getListItemsString(mAMapNaviUnavailableDurations));
        event.putAttr("chip", Utils.getChipInfo());
        boolean bg = (mAppState == AppStateMonitor.AppState.BACKGROUND);
        event.putAttr("bg", bg ? "1" : "0");
        event.putAttr("bg_duration", bg ? (SystemClock.elapsedRealtime() - mAppStateTick) : 0L);
        event.putAttr("boot_duration", SystemClock.elapsedRealtime());
        event.putAttr("app_duration", SystemClock.elapsedRealtime() - mFirstForegroundTick);
        event.putMemInfo();
        event.putBatteryInfo();
        event.putNetType();
        event.putAttr("sdk_version", "2.8.018");
        event.putAttr("navi_collection_group", ApolloProxy.getInstance().getNaviCollectionGroup());
        event.putAttr("navi_open_evaluation", ApolloProxy.getInstance().getNaviOpenEvaluation() ? "1" : "0");
        OmegaSDK.trackEvent(event);
    }

    /**
     * Returns the plan link id of the fusion provider's last map-match result, or 0 when there is
     * no context or no result.
     */
    private long getRouteId(Context context) {
        if (context != null) {
            VDRLinkInfo vdrLinkInfo = FusionLocationProvider.getInstance(context).getLastMMInfo();
            if (vdrLinkInfo != null) {
                return vdrLinkInfo.mPlanLinkID;
            }
        }
        return 0;
    }
}
