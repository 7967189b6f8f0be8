/*
 * Collects GPS weak-signal and location-unavailability statistics for the span of one navigation
 * session, and reports them as OmegaSDK events. Each callback posts a Runnable to the stat thread
 * from ThreadDispatcher, and that work reads and writes the per-session fields. onDiDiNaviStart
 * clears the records for the three sources (dloc, aloc, anavi) and sets the running flag. While
 * the flag is set, location callbacks append unavailable time slices. onDiDiNaviStop then closes
 * each source, sends one unavailable event and clears the flag. Weak-signal changes become
 * separate events during the session, and app foreground/background changes supply the background
 * and uptime attributes of both events.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2.stat;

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
import com.didichuxing.bigdata.dp.locsdk.impl.v2.GpsManager;
import com.didichuxing.bigdata.dp.locsdk.impl.v2.ThreadDispatcher;
import com.didichuxing.bigdata.dp.locsdk.stat.GpsWeakStat;
import com.didichuxing.bigdata.dp.locsdk.stat.IGpsWeakStat;
import com.didichuxing.omega.sdk.common.record.Event;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Also registered as an app-state listener by init. mContext is set only in init, so the
 * location-service callbacks and both event builders rely on init having run first.
 */
public class GpsWeakStatImpl implements IGpsWeakStat, AppStateMonitor.OnAppStateChangedListener {
    /**
     * Values 1, 2 and 3, sent as the source attribute of the weak-signal event.
     */
    private static final int WEAK_SROUCE_DIDI = 1;
    private static final int WEAK_SROUCE_AMAP = WEAK_SROUCE_DIDI + 1;
    private static final int WEAK_SROUCE_START_NAVI = WEAK_SROUCE_AMAP + 1;
    private static final float UNAVAILABLE_DIST_THRESHOLD = 60; // 不可用位移阈值（米）（大于该距离视为不可用）
    private static final long UNAVAILABLE_TIME_THRESHOLD = 3 * 1000; // 不可用时间阈值（毫秒）（大于该值视为不可用）
    /**
     * Type codes stored in each Duration and written first in each detail entry of the unavailable
     * event.
     */
    private static final int UNAVAILABLE_TYPE_NAVI_START = 1; // 从开始导航到首个定位
    private static final int UNAVAILABLE_TYPE_NAVI_MIDDLE = 2; // 导航计算过程中，定位变动过大（一般为定位质量差）
    private static final int UNAVAILABLE_TYPE_NAVI_STOP = 3; // 从最后一个定位到结束导航
    private static final int UNAVAILABLE_TYPE_NAVI_WHOLE = 4; // 从开始导航到结束导航，期间无任何定位返回

    private Context mContext;
    /**
     * Volatile because isDidiNaviRunning reads it directly on the caller's thread, while the
     * posted Runnables write it.
     */
    private volatile boolean mDiDiNaviRunning = false; // 滴滴导航运行中
    private volatile boolean mDiDiGpsWeak = false; // 滴滴Loc判断GPS弱信号

    /**
     * The two ticks below use SystemClock.elapsedRealtime, unlike the navigation ticks, which use
     * wall-clock milliseconds. Each subtraction in this class stays within one clock.
     */
    private volatile AppStateMonitor.AppState mAppState = AppStateMonitor.AppState.UNKNOWN;
    private volatile long mAppStateTick = 0; // 进入某状态的时间
    /**
     * Stays 0 until the first FOREGROUND state arrives, and app_duration then equals the time
     * since boot.
     */
    private volatile long mFirstForegroundTick = 0; // 首次进入前台的时间

    /**
     * Wall-clock start of the session, and also the start of NAVI_START and NAVI_WHOLE slices. A
     * receive tick of 0 in the fields below means no usable fix has arrived yet this session.
     */
    private long mDiDiNaviStartTick; // 开始滴滴导航回调的系统时间
    private DIDILocation mLastDidiUsableLocation; // 最后一个可用的滴滴定位点
    private long mLastDidiUsableLocationRecvTick; // 最后一个可用的滴滴定位点的时间
    private ArrayList<Duration> mDidiUnavailableDurations = new ArrayList<>(); // 滴滴定位不可用的时间片段列表

    private AMapLocation mLastAMapUsableLocation; // 最后一个可用的高德定位点
    private long mLastAMapUsableLocationRecvTick; // 最后一个可用的高德定位点的时间
    private ArrayList<Duration> mAMapUnavailableDurations = new ArrayList<>(); // 高德定位不可用的时间片段列表

    private AMapNaviLocation mLastAMapNaviUsableLocation; // 最后一个可用的高德导航定位点
    private long mLastAMapNaviUsableLocationRecvTick; // 最后一个可用的高德导航定位点的时间
    private ArrayList<Duration> mAMapNaviUnavailableDurations = new ArrayList<>(); // 高德导航定位不可用的时间片段列表

    private String mOrderId; // 当前订单号

    @Override
    public void init(Context context) {
        LogHelper.forceLogBamai("GpsWeakStat"
                + " STAT_ENABLED=" + GpsWeakStat.STAT_ENABLED
                + " STAT_WEAK_ENABLED=" + GpsWeakStat.STAT_WEAK_ENABLED
                + " STAT_UNAVAILABLE_ENABLED="
                + GpsWeakStat.STAT_UNAVAILABLE_ENABLED);
        // The application context lives as long as the process, so holding it in this field does
        // not pin a shorter-lived context.
        mContext = context.getApplicationContext();
        // Every callback below posts its work to this thread, and onAppStateChanged can fire as
        // soon as the next line registers it.
        ThreadDispatcher.getStatThread().start();
        AppStateMonitor.getInstance().addOnAppStateChangedListener(this);
    }

    // ----- 开始导航 ---------------------------------------------------------------------------

    @Override
    public void onDiDiNaviStart(final String orderId) { // 滴滴导航回调
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                LogHelper.forceLogBamai("onDiDiNaviStart oldState="
                        + mDiDiNaviRunning);
                // All three sources are reset so that slices and last fixes from an earlier
                // session cannot carry into this one. mDiDiGpsWeak is not reset here; only a stop
                // clears it.
                mOrderId = orderId;
                mLastDidiUsableLocation = null;
                mLastDidiUsableLocationRecvTick = 0;
                mDidiUnavailableDurations.clear();
                mLastAMapUsableLocation = null;
                mLastAMapUsableLocationRecvTick = 0;
                mAMapUnavailableDurations.clear();
                mLastAMapNaviUsableLocation = null;
                mLastAMapNaviUsableLocationRecvTick = 0;
                mAMapNaviUnavailableDurations.clear();
                // Wall clock, matching the receive ticks that are later compared against it.
                mDiDiNaviStartTick = System.currentTimeMillis();
                mDiDiNaviRunning = true;
            }
        });
    }

    @Override
    public void onDiDiNaviStop(final String orderId) { // 滴滴导航回调
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                LogHelper.forceLogBamai("onDiDiNaviStop oldState="
                        + mDiDiNaviRunning);
                // A second stop, or a stop with no session running, sends nothing and leaves the
                // state as it is.
                if (!mDiDiNaviRunning) { // 仅处理1次
                    return;
                }

                // 补充各类型定位到结束导航为止的不可用时间片段
                refreshUnavailableDurationsWhenNaviStop("dloc", mDiDiNaviStartTick,
                        mLastDidiUsableLocationRecvTick, mDidiUnavailableDurations);
                refreshUnavailableDurationsWhenNaviStop("aloc", mDiDiNaviStartTick,
                        mLastAMapUsableLocationRecvTick, mAMapUnavailableDurations);
                refreshUnavailableDurationsWhenNaviStop("anavi", mDiDiNaviStartTick,
                        mLastAMapNaviUsableLocationRecvTick, mAMapNaviUnavailableDurations);

                // 不可用时间埋点
                trackGpsUnavailable();

                // Cleared so that in the next session the first weak report counts as a change
                // from not-weak.
                mDiDiGpsWeak = false;
                mDiDiNaviRunning = false;
            }
        });
    }

    @Override
    public boolean isDidiNaviRunning() {
        // Reads the volatile flag directly rather than going through the stat thread.
        return mDiDiNaviRunning;
    }

    // ----- 滴滴定位 ---------------------------------------------------------------------------

    @Override
    public void onDiDiLocServiceStart() { // 滴滴定位SDK回调
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                // Starts the helpers whose last-location strings and satellite state trackGpsWeak
                // later reads.
                DiDiNaviLocationCenter.getInstance().startLocation(mContext);
                AMapLocationCenter.getInstance().startLocation(mContext);
                GnssDataManager.getInstance().start(mContext);
            }
        });
    }

    @Override
    public void onDiDiLocServiceStop() { // 滴滴定位SDK回调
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
    public void onDiDiLocationChanged(final DIDILocation location) { // 滴滴定位SDK回调
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                if (!mDiDiNaviRunning) { // 导航未开始，不埋点；导航已结束，也不埋点
                    return;
                }
                if (StatUtils.isLocationUsable(location)) { // 高精度定位
                    // The distance is measured to the previous usable fix. Before the first one
                    // that fix is null and calcLocationDist returns Float.MAX_VALUE, but a receive
                    // tick of 0 sends the call to the first-fix branch, which ignores dist.
                    refreshUnavailableDurationsWhenLocationChanged("dloc", mDiDiNaviStartTick,
                            mLastDidiUsableLocationRecvTick,
                            StatUtils.calcLocationDist(location, mLastDidiUsableLocation),
                            mDidiUnavailableDurations);
                    // Only usable fixes move these fields, so a run of unusable fixes counts as
                    // one gap at the next usable fix.
                    mLastDidiUsableLocation = location;
                    mLastDidiUsableLocationRecvTick = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    public void onDiDiGpsWeakStateChanged(final boolean isWeak) { // 滴滴定位SDK回调
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                LogHelper.forceLogBamai("onDiDiGpsWeakStateChanged isWeak=" + isWeak);
                // Only changes during navigation are reported, yet the stored state is updated in
                // every case. For example, weak=true before the session and weak=true again during
                // it reports nothing.
                if (mDiDiNaviRunning && isWeak != mDiDiGpsWeak) {
                    trackGpsWeak(isWeak, WEAK_SROUCE_DIDI);
                }
                mDiDiGpsWeak = isWeak;
            }
        });
    }

    // ----- 高德定位 ---------------------------------------------------------------------------

    @Override
    public void onAMapLocationChanged(Object obj) {
        // Any other type becomes null, which isLocationUsable rejects, so such a callback changes
        // no state.
        final AMapLocation location = (obj instanceof AMapLocation) ? ((AMapLocation) obj) : null;
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                if (!mDiDiNaviRunning) { // 导航未开始，不埋点；导航已结束，也不埋点
                    return;
                }
                if (StatUtils.isLocationUsable(location)) { // 高精度定位
                    refreshUnavailableDurationsWhenLocationChanged("aloc", mDiDiNaviStartTick,
                            mLastAMapUsableLocationRecvTick,
                            StatUtils.calcLocationDist(location, mLastAMapUsableLocation),
                            mAMapUnavailableDurations);
                    mLastAMapUsableLocation = location;
                    mLastAMapUsableLocationRecvTick = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    public void onAMapGpsWeakStateChanged(final boolean isWeak) {
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                // Unlike the dloc source, every callback during navigation is reported, including
                // repeats of the same state.
                if (mDiDiNaviRunning) {
                    trackGpsWeak(isWeak, WEAK_SROUCE_AMAP);
                }
            }
        });
    }

    @Override
    public void onAMapNaviLocationChanged(Object obj) {
        final AMapNaviLocation location = (obj instanceof AMapNaviLocation) ? ((AMapNaviLocation) obj) : null;
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                if (!mDiDiNaviRunning) { // 导航未开始，不埋点；导航已结束，也不埋点
                    return;
                }
                // Forwarded before the usability check, so the navigation helper also receives
                // unusable and null fixes.
                AMapNaviCenter.getInstance().onLocationChanged(location);
                if (StatUtils.isLocationUsable(location)) { // 高精度定位
                    refreshUnavailableDurationsWhenLocationChanged("anavi", mDiDiNaviStartTick,
                            mLastAMapNaviUsableLocationRecvTick,
                            StatUtils.calcLocationDist(location, mLastAMapNaviUsableLocation),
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
                AMapNaviCenter.getInstance().onNaviTextUpdate(text);
            }
        });
    }

    // ----- APP状态（前台后台） --------------------------------------------

    @Override
    public void onAppStateChanged(final AppStateMonitor.AppState appState, String lastActivity) {
        ThreadDispatcher.getStatThread().run(new Runnable() {
            @Override
            public void run() {
                // Repeated states are ignored, so mAppStateTick keeps the time the current state
                // was first entered.
                if (appState != mAppState) {
                    mAppState = appState;
                    mAppStateTick = SystemClock.elapsedRealtime();
                    if (appState == AppStateMonitor.AppState.FOREGROUND && mFirstForegroundTick == 0) {
                        mFirstForegroundTick = SystemClock.elapsedRealtime();
                    }
                }
            }
        });
    }

    // ----- 辅助方法 ---------------------------------------------------------------------------

    private void refreshUnavailableDurationsWhenNaviStop(String tag, long startTick, long lastLocRecvTick,
                                                         List<Duration> durations) {
        // Nothing is added when the session lasted 3000 ms or less. Example: start 10000, last fix
        // 20000, now 25000: 15000 > 3000 and the 5000 ms gap > 3000, so a NAVI_STOP slice runs
        // from 20000 to 25000. With no usable fix at all, a NAVI_WHOLE slice runs from 10000 to
        // 25000.
        final long now = System.currentTimeMillis();
        if (now - startTick > UNAVAILABLE_TIME_THRESHOLD) {
            if (lastLocRecvTick > 0) {
                final long duration = now - lastLocRecvTick;
                if (duration > UNAVAILABLE_TIME_THRESHOLD) {
                    durations.add(new Duration(UNAVAILABLE_TYPE_NAVI_STOP, lastLocRecvTick, now));
                    LogHelper.forceLogBamai("addUnavailableDurations"
                            + " scene=navistop"
                            + " source="+tag
                            + " duration=" + duration
                            + " last=" + lastLocRecvTick);
                }
            } else { // 导航过程中，未接受到任何位置
                durations.add(new Duration(UNAVAILABLE_TYPE_NAVI_WHOLE, startTick, now));
                LogHelper.forceLogBamai("addUnavailableDurations"
                        + " scene=navistop"
                        + " source="+tag
                        + " duration=" + (now - startTick)
                        + " last=" + startTick);
            }
        }
    }

    private void refreshUnavailableDurationsWhenLocationChanged(String tag, long startTick, long lastLocRecvTick,
                                                                double dist, List<Duration> durations) {
        // A later fix needs both a gap over 3000 ms and a move over 60 m. Example: last fix at
        // 10000, now 14500, dist 80 gives a NAVI_MIDDLE slice from 10000 to 14500. The same gap
        // with 40 m adds nothing, and so does any gap of 3000 ms or less.
        final long now = System.currentTimeMillis();
        if (lastLocRecvTick > 0) {
            final long duration = now - lastLocRecvTick;
            if (duration > UNAVAILABLE_TIME_THRESHOLD) {
                if (dist > UNAVAILABLE_DIST_THRESHOLD) { // 超过时间未返回位置，且位移过大，统计
                    durations.add(new Duration(UNAVAILABLE_TYPE_NAVI_MIDDLE, lastLocRecvTick, now));
                    LogHelper.forceLogBamai("addUnavailableDurations"
                            + " scene=loc"
                            + " source="+tag
                            + " duration=" + duration
                            + " last=" + lastLocRecvTick
                            + " dist=" + dist);
                }
            }
        } else {
            // First usable fix of the session. Example: start 10000 and first fix at 15000 gives a
            // NAVI_START slice from 10000 to 15000; a first fix at 12000 adds nothing.
            final long duration = now - startTick;
            if (duration > UNAVAILABLE_TIME_THRESHOLD) { // 导航开始首个定位超时
                durations.add(new Duration(UNAVAILABLE_TYPE_NAVI_START, startTick, now));
                LogHelper.forceLogBamai("addUnavailableDurations"
                        + " scene=firstloc"
                        + " source="+tag
                        + " duration=" + duration
                        + " last=" + startTick);
            }
        }
    }

    /**
     * Builds one weak-signal event from the session, the helpers, the GPS state and the app state.
     * Returns without work when weak stats are disabled.
     */
    private void trackGpsWeak(boolean status, int source) {
        if (!GpsWeakStat.STAT_WEAK_ENABLED) {
            return;
        }
        Event event = new Event("locsdk_stat_navi_gps_weak");
        event.putAttr("status", status ? "1" : "0");
        // String.valueOf turns a null order id into the text "null".
        event.putAttr("oid", String.valueOf(mOrderId));
        event.putAttr("source", source);
        event.putAttr("loc_dloc", DiDiNaviLocationCenter.getInstance().getLastLocationString());
        event.putAttr("loc_aloc", AMapLocationCenter.getInstance().getLastLocationString());
        event.putAttr("loc_anavi", AMapNaviCenter.getInstance().getLastLocationString());
        // Is 0 when there is no context or no last link info.
        event.putAttr("routeid", getRouteId(mContext));

        FusionLocationProvider.getInstance(mContext).getLastMMInfo();
        event.putAttr("gps_satellite_num", GpsManager.getInstance().getFixLocSatelliteNum());
        event.putAttr("gps_snr", GpsManager.getInstance().getGpsSignalLevel());
        event.putAttr("gps_permission", Utils.getLocationPermissionLevel(mContext));
        event.putAttr("gps_switch", Utils.getLocationSwitchLevel(mContext));
        event.putAttr("gps_status", GpsManager.getInstance().getLastGpsStatus());
        event.putAttr("gps_gnss_status", GnssDataManager.getInstance().getGnssSatelliteState());

        event.putAttr("chip", Utils.getChipInfo());

        // bg_duration is the time since BACKGROUND was entered, or 0 in any other state.
        boolean isBg = (mAppState == AppStateMonitor.AppState.BACKGROUND);
        event.putAttr("bg", isBg ? "1" : "0");
        event.putAttr("bg_duration", isBg ? (SystemClock.elapsedRealtime() - mAppStateTick) : 0L);
        // Milliseconds since boot, from SystemClock.elapsedRealtime.
        event.putAttr("boot_duration", SystemClock.elapsedRealtime());
        event.putAttr("app_duration", SystemClock.elapsedRealtime() - mFirstForegroundTick);

        event.putMemInfo();
        event.putBatteryInfo();
        event.putNetType();
        event.putAttr("sdk_version", "2.8.018");

        event.putAttr("navi_collection_group", ApolloProxy.getInstance().getNaviCollectionGroup());
        event.putAttr("navi_open_evaluation", (ApolloProxy.getInstance().getNaviOpenEvaluation() ? "1" : "0"));

        OmegaSDK.trackEvent(event);
    }

    /**
     * Sends one event per session with the total and per-slice unavailable time of each source. It
     * is called from onDiDiNaviStop after the stop slices have been added, and returns without
     * work when unavailable stats are disabled.
     */
    private void trackGpsUnavailable() {
        if (!GpsWeakStat.STAT_UNAVAILABLE_ENABLED) {
            return;
        }
        Event event = new Event("locsdk_stat_navi_gps_unavailable");
        event.putAttr("oid", mOrderId);
        // Start and end are wall-clock milliseconds, the same clock as the slice starts in the
        // detail strings.
        event.putAttr("navi_start_time", mDiDiNaviStartTick);
        event.putAttr("navi_end_time", System.currentTimeMillis());
        // Each source gets a total and a detail string; an empty list gives "0" and "".
        event.putAttr("duration_dloc", StatUtils.getListSumString(mDidiUnavailableDurations));
        event.putAttr("detail_dloc", StatUtils.getListItemsString(mDidiUnavailableDurations));
        event.putAttr("duration_aloc", StatUtils.getListSumString(mAMapUnavailableDurations));
        event.putAttr("detail_aloc", StatUtils.getListItemsString(mAMapUnavailableDurations));
        event.putAttr("duration_anavi", StatUtils.getListSumString(mAMapNaviUnavailableDurations));
        event.putAttr("detail_anavi", StatUtils.getListItemsString(mAMapNaviUnavailableDurations));

        event.putAttr("chip", Utils.getChipInfo());

        boolean isBg = (mAppState == AppStateMonitor.AppState.BACKGROUND);
        event.putAttr("bg", isBg ? "1" : "0");
        event.putAttr("bg_duration", isBg ? (SystemClock.elapsedRealtime() - mAppStateTick) : 0L);
        event.putAttr("boot_duration", SystemClock.elapsedRealtime());
        event.putAttr("app_duration", SystemClock.elapsedRealtime() - mFirstForegroundTick);

        event.putMemInfo();
        event.putBatteryInfo();
        event.putNetType();
        event.putAttr("sdk_version", "2.8.018");

        event.putAttr("navi_collection_group", ApolloProxy.getInstance().getNaviCollectionGroup());
        event.putAttr("navi_open_evaluation", (ApolloProxy.getInstance().getNaviOpenEvaluation() ? "1" : "0"));

        OmegaSDK.trackEvent(event);
    }

    /**
     * Returns mPlanLinkID from the fusion provider's last info, or 0 when the context or that info
     * is null.
     */
    private long getRouteId(Context context) {
        long routeId = 0;
        if (context != null) {
            VDRLinkInfo linkInfo = FusionLocationProvider.getInstance(context).getLastMMInfo();
            if (linkInfo != null) {
                routeId = linkInfo.mPlanLinkID;
            }
        }
        return routeId;
    }
}
