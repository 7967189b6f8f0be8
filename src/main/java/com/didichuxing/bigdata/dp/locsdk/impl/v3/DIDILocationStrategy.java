/*
 * Implements the location strategy: each retrieveLocation call picks one source in priority order.
 * A valid GPS/FLP fix from mGPSFLPUnifier comes first. Failing that, inside the mainland the DIDI
 * NLP runs; outside it the order is an mGoogleFlpManager fix, then the DIDI NLP when an Apollo
 * toggle allows, then a fallback from mTencentManager or the OS NLP. start() must run before
 * retrieveLocation or appyCurrentConfig, because it creates the unifier and the NLP managers that
 * those methods dereference; stop() releases them. Each delivered fix is fed back to
 * mDidiNlpManager through setLastLoc4Filter, and failures fill an ErrInfo with a numeric code
 * chosen by produceErr.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.bigdata.dp.locsdk.ApolloProxy;
import com.didichuxing.bigdata.dp.locsdk.Config;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationUpdateOption;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;
import com.didichuxing.bigdata.dp.locsdk.EvilTransform;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;
import com.didichuxing.bigdata.dp.locsdk.OSLocationWrapper;
import com.didichuxing.bigdata.dp.locsdk.SensorMonitor;
import com.didichuxing.bigdata.dp.locsdk.Utils;
import com.didichuxing.bigdata.dp.locsdk.net.NetUtils;
import com.didichuxing.bigdata.dp.locsdk.trace.data.ETraceSource;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.Locale;

public class DIDILocationStrategy implements ILocationStrategy {

    /**
     * Obtained from GPSFLPUnifier.getInstance() in start() and set to null in stop();
     * retrieveLocation and appyCurrentConfig use it without a null check, so they need start()
     * first.
     */
    private GPSFLPUnifier mGPSFLPUnifier;
    /**
     * Created only when the final locate mode is not SAVE_GPS_POWER, so it can be null while the
     * strategy runs; appyCurrentConfig creates or destroys it when the mode changes.
     */
    private GoogleFLPManager mGoogleFlpManager;
    /**
     * 三方厂商的nlp
     */
    private OSNLPManager mOSNlpManager;
    /**
     * 滴滴的nlp
     */
    private DIDINLPManager mDidiNlpManager;

    private Context mContext;
    /**
     * Registered with mGPSFLPUnifier in initGPSFLP and removed in destroyGPSFLP; it must be set
     * before start(), because registration uses whatever value it holds at that moment.
     */
    private LocationUpdateInternalListener mDirectLocationListener;

    /**
     * Created lazily, only on the out-of-mainland fallback path of retrieveLocation, so it stays
     * null until that path has run once.
     */
    private TencentLocationStrategy mTencentManager;

    /**
     * The last GPS/FLP fix handed to a callback, or null when retrieval fell back to network
     * sources. DIDI NLP callbacks deliver only while it is null, so a GPS/FLP delivery suppresses
     * a network answer that arrives afterwards.
     */
    private DIDILocation mNotifiedGPSOrFLPLocation;

    /**
     * Read from Apollo in start(). While it is false, an inertial FLP fix is discarded in
     * retrieveLocation as if no GPS/FLP fix existed.
     */
    private boolean mInertialAsNormal = false;

    /**
     * volatile because updateLocListenInterval writes it from the work thread, while
     * initDIDINlpManager reads it on the thread that calls start().
     */
    private volatile long mLocListenInterval = DIDILocationUpdateOption.IntervalMode.NORMAL.getValue();

    /**
     * The mode that was last applied; appyCurrentConfig compares it with
     * Config.getFinalLocateMode() so that it reacts only to a change.
     */
    private Config.LocateMode mCurrentLocateMode = Config.getFinalLocateMode();

    DIDILocationStrategy(Context context) {
        // Keeps the application context, so the strategy does not hold on to a shorter-lived
        // context passed in by the caller.
        mContext = context.getApplicationContext();
    }

    @Override
    public void start() {
        // Cached at start so that appyCurrentConfig rebuilds or destroys mGoogleFlpManager only
        // when the mode later differs from this value.
        mCurrentLocateMode = Config.getFinalLocateMode();
        initGPSFLP();
        initGoogleFlpManager();
        initDIDINlpManager();
        initOSNlpManager();


        SensorMonitor.getInstance(mContext).start();
        // 判断是否将惯导定位视为与GPS相同的可信度
        mInertialAsNormal = ApolloProxy.getInstance().enableInertialVDRAsNormal();

        LogHelper.logBamai("loc type didi, nlp is google: " + Utils.isGoogleNlp(mContext));
    }


    private void initDIDINlpManager() {
        mDidiNlpManager = new DIDINLPManager(mContext);
        // The interval is pushed before start(), so the manager begins with the value most
        // recently given to updateLocListenInterval.
        mDidiNlpManager.setInterval(mLocListenInterval);
        mDidiNlpManager.start();
    }

    private void initOSNlpManager() {
        mOSNlpManager = OSNLPManager.getInstance();
        mOSNlpManager.init(mContext);
        mOSNlpManager.start();
    }

    /**
     * 初始化googleflp管理器
     */
    private void initGoogleFlpManager() {
        // In SAVE_GPS_POWER mode no FLP manager is built and mGoogleFlpManager keeps its current
        // value.
        if (Config.getFinalLocateMode() == Config.LocateMode.SAVE_GPS_POWER) {
            return;
        }
        mGoogleFlpManager = new GoogleFLPManager(mContext);
        mGoogleFlpManager.init(1000L);
    }

    /**
     * 启动腾讯定位sdk
     */
    private void startTencentLocate() {
        // The null guard makes repeated out-of-mainland retrievals reuse one started instance
        // instead of starting another.
        if (mTencentManager == null) {
            mTencentManager = new TencentLocationStrategy(mContext);
            mTencentManager.start();
        }
    }

    @Override
    public void stop() {
        // destroyGPSFLP also clears mNotifiedGPSOrFLPLocation.
        destroyGPSFLP();
        /**
         * 销毁googleflp
         *
         */
        destroyGoogleFlpManager();

        /**
         * 销毁didi nlp sdk
         */
        destroyDIDINlpManager();
        /**
         * 销毁third party nlp sdk
         */
        destroyOSNlpManager();
        /** 销毁定位sdk */
        destroyTencentManager();

        SensorMonitor.getInstance(mContext).stop();
        // Returned to its default; start() reads it from Apollo again.
        mInertialAsNormal = false;
    }

    private void destroyDIDINlpManager() {
        if (mDidiNlpManager != null) {
            mDidiNlpManager.stop();
            // Nulling each manager makes a second stop() do nothing, and lets the next start()
            // build fresh instances.
            mDidiNlpManager = null;
        }
    }

    private void destroyOSNlpManager() {
        if (mOSNlpManager != null) {
            mOSNlpManager.stop();
            mOSNlpManager = null;
        }
    }

    private void destroyGoogleFlpManager() {
        if (mGoogleFlpManager != null) {
            mGoogleFlpManager.destroy();
            mGoogleFlpManager = null;
        }
    }

    private void destroyTencentManager() {
        if (mTencentManager != null) {
            mTencentManager.stop();
            mTencentManager = null;
        }
    }


    @Override
    public void retrieveLocation(@NonNull LocConfessor.RetrieveLocationCallback callback) {
        // Without the required permission the caller gets error 101 at once, and no source is
        // queried.
        if (!Utils.isPermissionStrategyAllowed(mContext)) {
            ErrInfo info = new ErrInfo();
            produceErr(mContext, 101, info);
            callback.onLocationError(info.getErrNo(), info);
            return;
        }
        //优先使用有效的gps/flp定位
        DIDILocation gpsFlpDidiLoc = mGPSFLPUnifier.getValidGPSFLPLocation();
        // Inertial FLP fixes count as GPS-grade only when mInertialAsNormal is true; otherwise the
        // fix is dropped and the network branch runs instead.
        if (gpsFlpDidiLoc != null && DIDILocation.SOURCE_FLP_INERTIAL.equals(gpsFlpDidiLoc.getSource())) {
            if (!mInertialAsNormal) {
                gpsFlpDidiLoc = null;
            }
        }
        if (gpsFlpDidiLoc != null) {
            // The WGS84 copy decides the region. Outside the mainland that copy is delivered;
            // inside it, a clone of the fix from getValidGPSFLPLocation is delivered.
            DIDILocation gpsFlpLocWGS84 = mGPSFLPUnifier.getGPSFLPLocationWGS84();
            if (!EvilTransform.isOutOfMainLand(gpsFlpLocWGS84.getLongitude(), gpsFlpLocWGS84.getLatitude())) {
                // 在大陆内，直接取原始 DIDILocation
                gpsFlpLocWGS84 = DIDILocation.cloneFrom(gpsFlpDidiLoc);
            }
            callback.onLocationChanged(gpsFlpLocWGS84);
            // Recording the delivered fix stops any DIDI NLP callback that runs later from
            // delivering a second result.
            mNotifiedGPSOrFLPLocation = gpsFlpLocWGS84;
            //给didi nlp提供lastloc
            mDidiNlpManager.setLastLoc4Filter(gpsFlpLocWGS84);
        } else {
            // Cleared so that DIDI NLP callbacks started by this call are allowed to deliver.
            mNotifiedGPSOrFLPLocation = null;
            /** 尝试让gps管理器重新启动gps */
            mGPSFLPUnifier.tryRebootGPS();

            // 获取google flp
            Location googleFlpLoc = null;
            if (mGoogleFlpManager != null) {
                googleFlpLoc = mGoogleFlpManager.getGoogleFlpLoc();
            }
            // 获取三方的nlp结果
            Location lastNlpLoccation = null;
            OSLocationWrapper lastNlpWrapper = null;
            if (mOSNlpManager != null) {
                lastNlpWrapper = mOSNlpManager.getOriginNLPLocation();
            }
            if (lastNlpWrapper != null) {
                lastNlpLoccation = lastNlpWrapper.getLocation();
            }

            //获取腾讯定位结果
            DIDILocation tencentLoc = null;
            if (mTencentManager != null) {
                tencentLoc = mTencentManager.getLastLocation(null);
            }

            // The region is judged from the FLP fix when one exists, otherwise from the OS NLP
            // fix; with neither, the device is treated as inside the mainland and goes to
            // didiNetworkLocate.
            if (!judgeOutOfMainLand(googleFlpLoc, lastNlpLoccation)) {
                // 不在海外，走滴滴nlp定位
                didiNetworkLocate(callback);
            } else {
                // Outside the mainland, an FLP fix from mGoogleFlpManager wins over every network
                // source.
                if (googleFlpLoc != null) {
                    //flp 定位成功
                    DIDILocation didiLocation = DIDILocation.loadFromSystemLoc(googleFlpLoc, ETraceSource.googleflp, 0);
                    mDidiNlpManager.setLastLoc4Filter(didiLocation);
                    LogHelper.forceLogBamai(String.format(Locale.ENGLISH
                            , "[roam loc]flp: %.6f, %.6f, %.6f, %d"
                            , googleFlpLoc.getLongitude()
                            , googleFlpLoc.getLatitude()
                            , googleFlpLoc.getAccuracy()
                            , googleFlpLoc.getTime()));
                    callback.onLocationChanged(didiLocation);
                } else {
                    // The toggle is read on every call, so a change takes effect on the next
                    // retrieval.
                    boolean useDidiNlp = Apollo.getToggle("locsdk_use_didi_nlp_taiwan").allow();
                    LogHelper.forceLogBamai("[apollo] APOLLO_USE_DIDI_NLP_TAIWAN:" + useDidiNlp);
                    if (useDidiNlp) {
                        didiNetworkLocate(callback);
                    } else {
                        // Started here so that later retrievals can use its result. tencentLoc was
                        // read before this call, so on the first out-of-mainland retrieval it is
                        // still null and the OS NLP fix or an error is returned.
                        startTencentLocate();
                        //其他，走nlp，报错处理
                        DIDILocation didiLocation = null;
                        ErrInfo info = new ErrInfo();

                        // Only a result with coordinate type 0 is accepted; any other type falls
                        // through to the OS NLP fix.
                        if (tencentLoc != null && tencentLoc.getCoordinateType() == 0) {
                            didiLocation = tencentLoc;
                            mDidiNlpManager.setLastLoc4Filter(didiLocation);
                            LogHelper.forceLogBamai(String.format(Locale.ENGLISH
                                    , "[roam loc]tencent: %.6f, %.6f, %.6f, %d"
                                    , didiLocation.getLongitude()
                                    , didiLocation.getLatitude()
                                    , didiLocation.getAccuracy()
                                    ,didiLocation.getTime()));
                        } else if (lastNlpLoccation != null) {
                            didiLocation = DIDILocation.loadFromSystemLoc(lastNlpLoccation, ETraceSource.nlp, 0);
                            mDidiNlpManager.setLastLoc4Filter(didiLocation);
                            LogHelper.forceLogBamai(String.format(Locale.ENGLISH
                                    , "[roam loc]nlp: %.6f, %.6f, %.6f, %d"
                                    , lastNlpLoccation.getLongitude()
                                    , lastNlpLoccation.getLatitude()
                                    , lastNlpLoccation.getAccuracy()
                                    , lastNlpLoccation.getTime()));
                        }
                        // produceErr is given a null request, so code 103 can never be chosen
                        // here. Example: with permission granted, GPS on and the network down, it
                        // sets 301.
                        if (didiLocation == null && info.getErrNo() == 0) {
                            produceErr(info, null, mContext);
                        }

                        if (didiLocation != null) {
                            callback.onLocationChanged(didiLocation);
                        } else {
                            callback.onLocationError(info.getErrNo(), info);
                        }
                    }
                }
            }
        }

    }

    /**
     * Feeds the current OS NLP fix into mDidiNlpManager, then starts a DIDI NLP request. Both
     * callback branches do nothing once mNotifiedGPSOrFLPLocation is non-null at the time they
     * run.
     */
    private void didiNetworkLocate(final LocConfessor.RetrieveLocationCallback callback) {
        DIDINLPManager.DIDINLPLocationCallback didinlpCallback = new DIDINLPManager.DIDINLPLocationCallback() {
            @Override
            public void onDIDINLPLocationSucc(DIDILocation didiLocation) {
                if (mNotifiedGPSOrFLPLocation == null) {
                    callback.onLocationChanged(didiLocation);
                }
            }

            @Override
            public void onDIDINLPLocationFail(ErrInfo errInfo) {
                if (mNotifiedGPSOrFLPLocation == null) {
                    //兜底 thirdparty nlp
                    if (mOSNlpManager == null) {
                        callback.onLocationError(errInfo.getErrNo(), errInfo);
                        return;
                    }
                    // The OS NLP fix is read again at failure time, so it can be newer than the
                    // one fed in before the request.
                    OSLocationWrapper nlpWrapper = mOSNlpManager.getOriginNLPLocation();
                    if (nlpWrapper != null) {
                        DIDILocation nlpDIDILocation = DIDILocation.loadFromSystemLoc(nlpWrapper, ETraceSource.nlp, 1);
                        callback.onLocationChanged(nlpDIDILocation);
                        OmegaSDK.trackEvent("nlp_backup_outer_loop");
                        LogHelper.logBamai("[network locate]: use nlp as backup");
                        //给didi nlp提供lastloc
                        mDidiNlpManager.setLastLoc4Filter(nlpDIDILocation);
                    } else {
                        callback.onLocationError(errInfo.getErrNo(), errInfo);
                    }
                }
            }
        };
        // The OS NLP fix is pushed into mDidiNlpManager before the request starts, so the request
        // can use it.
        DIDILocation nlpLocation = DIDILocation.loadFromSystemLoc(mOSNlpManager.getOriginNLPLocation(), ETraceSource.nlp, 1);
        mDidiNlpManager.updateNlpLocation(nlpLocation);
        mDidiNlpManager.didiNetworkLocateAsyn(didinlpCallback);
    }

    /**
     * 设置定位监听间隔，并同步给didi nlp
     */
    @Override
    public void updateLocListenInterval(final long interval) {
        // The update is handed to ThreadDispatcher's work thread. If mDidiNlpManager is null when
        // it runs, only mLocListenInterval changes, and initDIDINlpManager applies that value on
        // the next start().
        ThreadDispatcher.getWorkThread().run(new Runnable() {
            @Override
            public void run() {
                mLocListenInterval = interval;
                if (mDidiNlpManager != null) {
                    mDidiNlpManager.setInterval(interval);
                }
            }
        });

    }

    @Override
    public void setDirectLocationListener(LocationUpdateInternalListener listener) {
        this.mDirectLocationListener = listener;
    }

    @Override
    public void appyCurrentConfig(long interval) {
        // Flp use and locate mode are forwarded to the unifier on every call. Switching into
        // SAVE_GPS_POWER destroys mGoogleFlpManager, and switching to any other mode calls
        // initGoogleFlpManager, which creates a new one.
        mGPSFLPUnifier.applyUseFlp(Config.getUseFlp());
        mGPSFLPUnifier.applyLocateMode(Config.getFinalLocateMode(), interval);

        if (mCurrentLocateMode != Config.getFinalLocateMode()) {
            mCurrentLocateMode = Config.getFinalLocateMode();
            if (Config.getFinalLocateMode() == Config.LocateMode.SAVE_GPS_POWER) {
                destroyGoogleFlpManager();
            } else {
                initGoogleFlpManager();
            }
        }
    }

    /**
     * Does nothing for this strategy; locTime is left unchanged.
     */
    @Override
    public void updateListenersInfo(StringBuilder locTime) {

    }

    private void initGPSFLP() {
        /** 1.初始化gps fused，通知唯一listener的回调。*/
        mGPSFLPUnifier = GPSFLPUnifier.getInstance();
        mGPSFLPUnifier.init(mContext);
        // Registers mDirectLocationListener as it is at this moment; setting the listener after
        // start() does not register it again.
        mGPSFLPUnifier.requestListenLoc(mDirectLocationListener);
    }

    private void destroyGPSFLP() {
        if (mGPSFLPUnifier != null) {
            // Only the listener is removed here and the reference dropped; nothing else is called
            // on the unifier.
            mGPSFLPUnifier.removeListenLoc(mDirectLocationListener);
            mGPSFLPUnifier = null;
        }
        mNotifiedGPSOrFLPLocation = null;
    }


    /**
     * The FLP fix takes priority: when one exists, the NLP fix is not consulted even if the FLP
     * fix lies inside the mainland. Example: an FLP fix in the mainland with an NLP fix abroad
     * returns false.
     */
    private boolean judgeOutOfMainLand(Location flpLoc, Location nlpLoc) {
        if (flpLoc != null) {
            if (EvilTransform.isOutOfMainLand(flpLoc.getLongitude(), flpLoc.getLatitude())) {
                LogHelper.logBamai(String.format(Locale.ENGLISH
                        , "boundary flp: %.6f, %.6f, %d"
                        , flpLoc.getLongitude()
                        , flpLoc.getLatitude()
                        , flpLoc.getTime()));
                return true;
            }
        } else {
            if (nlpLoc != null) {
                if (EvilTransform.isOutOfMainLand(nlpLoc.getLongitude(), nlpLoc.getLatitude())) {
                    LogHelper.logBamai(String.format(Locale.ENGLISH
                            , "boundary nlp: %.6f, %.6f, %d"
                            , nlpLoc.getLongitude()
                            , nlpLoc.getLatitude()
                            , nlpLoc.getTime()));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks causes in a fixed order and sets the first that matches: 101 when permission is
     * missing or GPS is off, 103 when a request has no wifi and no cell data, 301 when there is no
     * network, and otherwise 1000 only if no code is set yet.
     */
    private void produceErr(ErrInfo info, LocationServiceRequest request, Context context) {
        if (!Utils.isLocationPermissionGranted(context) || !SensorMonitor.getInstance(context).isGpsEnabled()) {
            produceErr(context, 101, info);
        } else if (request != null && request.wifis.size() == 0 && request.cell.cellid_bsid == 0 && request.cell.neighcells.size() == 0) {
            // 无wifi和基站信息
            produceErr(context, 103, info);
        } else if (!NetUtils.isNetWorkConnected(context)) {
            produceErr(context, 301, info);
        } else if (info.getErrNo() == 0) {
            produceErr(context, 1000, info);
        }
    }

    /**
     * Always stores errno. Only 301, 101, 103 and 1000 get a message; any other code leaves the
     * message as it was.
     */
    private void produceErr(Context context, int errno, ErrInfo info) {
        info.setErrNo(errno);
        switch (errno) {
            case 301:
                info.setErrMessage("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u3002");
                break;
            case 101:
                info.setErrMessage("\u65e0\u5b9a\u4f4d\u6743\u9650\uff0c\u8bf7\u6388\u4e88\u5e94\u7528\u5b9a\u4f4d\u76f8\u5173\u6743\u9650,\u5e76\u5f00\u542f\u5b9a\u4f4d\u5f00\u5173\u548cGPS\u3002");
                break;
            case 103:
                info.setErrMessage("\u65e0\u6cd5\u83b7\u53d6\u7528\u4e8e\u5b9a\u4f4d\u7684wifi\u70ed\u70b9\u6216\u57fa\u7ad9\u4fe1\u606f\u3002");
                break;
            case 1000:
                info.setErrMessage("\u5176\u4ed6\u539f\u56e0\u5f15\u8d77\u7684\u5b9a\u4f4d\u5931\u8d25\u3002");
                break;
            default:
                break;
        }
    }


}
