/*
 * Combines GPS, fused-provider and two kinds of network location into one strategy, and picks one
 * point each time retrieveLocation runs. start creates the GPS manager, the fused manager (only in
 * HIGH_ACCURATE mode), the in-house network manager, the OS network manager and the sensor
 * monitor, and stop tears them down in the same order. Raw GPS fixes are pushed straight to
 * mDirectLocationListener. retrieveLocation prefers a valid or last-known GPS fix; otherwise it
 * either starts an asynchronous network lookup or, outside the mainland, chooses a roaming source.
 * While mNotifiedGpsLocation is set, results from the asynchronous lookup are dropped, and changes
 * to the mode and interval are applied on the work thread.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.didichuxing.apollo.sdk.Apollo;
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

/**
 * 滴滴 定位策略
 */
class DIDILocationStrategy implements ILocationStrategy {
    private Context mContext;

    /**
     * Volatile because updateLocListenInterval writes it on the work thread. It sets the network
     * manager's interval and the delay of the single GPS locate in power-saving mode.
     */
    private volatile long mLocListenInterval = DIDILocationUpdateOption.IntervalMode.NORMAL.getValue();
    private GpsManager mGpsManager;//gps 定位
    /**
     * Boot-clock time of the last GPS start or restart; retrieveLocation waits more than 120000 ms
     * after it before it restarts GPS again.
     */
    private long mStartGpsTime = 0;//启动gps定位的时间
    private GoogleFLPManager mFlpManager;//google flp 定位
    private DIDINLPManager mDidiNlpManager;//滴滴wifi 定位
    private OSNLPManager mOSNlpManager; // 系统网络定位
    /**
     * Interval in milliseconds passed to the fused manager's init.
     */
    private long mFlpMonitorInterval = 1 * 1000;
    /**
     * Volatile because updateLocateMode reads it inside the task it posts to the work thread.
     */
    private volatile boolean isStarted = false; // 所有的locManager已经启动

    private StrategyInterceptor<Location> mFilterJumpGPSInterceptor;

    private LocationUpdateInternalListener mDirectLocationListener;
    /**
     * Set when GPS supplies the answer, and cleared when it does not and on stop. The network
     * callbacks check it when they deliver, so a network result that arrives late after a GPS
     * round is dropped.
     */
    private DIDILocation mNotifiedGpsLocation; // 本轮有效的gps定位，存在时忽略网络定位的回调
    private TencentLocationStrategy mTencentManager;
    private volatile StringBuilder mListenersInfo; // 保存Sdk的监听信息
    public boolean hasGotOnceTencentLocation = false;

    public DIDILocationStrategy(Context context){
        this.mContext = context;

    }
    @Override
    public void start() {
        // Repeated start calls do nothing until stop clears the flag.
        if( isStarted ){
            return;
        }
        // The fused manager exists only in HIGH_ACCURATE mode, which is why other code checks it
        // for null.
        initGpsManager();
        if (Config.getConigLocateMode() == Config.LocateMode.HIGH_ACCURATE) {
            initGoogleFlpManager();
        }
        initDIDINlpManager();

        initOSNlpManager();

        SensorMonitor.getInstance(mContext).start();
        // Set last, so the flag turns true only after every manager has been created.
        isStarted = true;

        LogHelper.logBamai("loc type didi, nlp is google: "+ Utils.isGoogleNlp(mContext));
    }

    private void initDIDINlpManager() {
        mDidiNlpManager = new DIDINLPManager(mContext);
        // Takes the current interval; later changes arrive through updateLocListenInterval.
        mDidiNlpManager.setInterval(mLocListenInterval);
        mDidiNlpManager.start();
    }

    private void initOSNlpManager() {
        // A shared instance; stop drops the reference, and the next start fetches and initialises
        // it again.
        mOSNlpManager = OSNLPManager.getInstance();
        mOSNlpManager.init(mContext);
        mOSNlpManager.start();
    }

    //========== flp manager ==========//
    private void initGoogleFlpManager() {
        mFlpManager = new GoogleFLPManager(mContext);
        mFlpManager.init(mFlpMonitorInterval);
    }
    //========== gps manager ==========//
    private void initGpsManager() {
        mGpsManager = GpsManager.getInstance();
        // The jump filter is attached before init; destroyGps removes this same instance.
        mFilterJumpGPSInterceptor = FilterJumpGPSStrategyInterceptor.getInstance(mContext);
        mGpsManager.addInterceptor(mFilterJumpGPSInterceptor);
        mGpsManager.init(mContext, Config.getConigLocateMode());
        // Starts the 120000 ms window that the restart rule in retrieveLocation checks.
        mStartGpsTime = Utils.getTimeBoot();
        mGpsManager.setLocationListener(new GpsManager.GPSListener() {
            @Override
            public void onLocationChanged(Location sysGpsLoc) {
                if (mDirectLocationListener != null){
                    // Each fix is tagged with coordinate type 0 outside the mainland and 1 inside,
                    // its timestamp is adjusted, and it is passed on with 0 as the second
                    // argument. Nothing is sent while no listener is set.
                    DIDILocation didiLocation = DIDILocation.loadFromSystemLoc(sysGpsLoc , ETraceSource.gps, EvilTransform.isOutOfMainLand(sysGpsLoc)? 0 : 1);
                    LocNTPHelper.adjustLocTimestampWhenDispatch(didiLocation);
                    mDirectLocationListener.onLocationUpdate(didiLocation, 0);
                }
            }
        });


    }

    @Override
    public void stop() {
        if( !isStarted ){
            return;
        }
        // The teardown order follows start. The flags and mNotifiedGpsLocation are reset so the
        // next start begins a fresh round.
        destroyGps();
        destroyFlpManager();
        destroyDIDINlpManager();
        destroyOSNlpManager();
        hasGotOnceTencentLocation = false;

        // The roaming manager is created only when retrieveLocation needs it, so it may be null
        // here.
        if (mTencentManager != null) {
            mTencentManager.stop();
            mTencentManager = null;
        }
        SensorMonitor.getInstance(mContext).stop();
        mNotifiedGpsLocation = null;
        isStarted = false;
    }

    private void destroyDIDINlpManager(){
        if (mDidiNlpManager != null) {
            mDidiNlpManager.stop();
            mDidiNlpManager = null;
        }
    }

    private void destroyOSNlpManager(){
        if (mOSNlpManager != null) {
            mOSNlpManager.stop();
            mOSNlpManager = null;
        }
    }

    private void destroyGps() {
        if (mGpsManager != null) {
            // The listener and interceptor are detached before destroy, because the GPS manager is
            // a shared instance.
            mGpsManager.setLocationListener(null);
            mGpsManager.removeInterceptor(mFilterJumpGPSInterceptor);
            mGpsManager.destroy();
            mGpsManager = null;
        }
    }

    private void destroyFlpManager() {
        if (mFlpManager != null) {
            mFlpManager.destory();
            mFlpManager = null;
        }
    }

    @Override
    public void setDirectLocationListener(LocationUpdateInternalListener listener) {
        mDirectLocationListener = listener;
    }

    @Override
    public void retrieveLocation( @NonNull final LocConfessor.RetrieveLocationCallback callback) {
        final ErrInfo errInfo = new ErrInfo();
        // Permission is checked before any manager is used. A failure reports 101, the
        // no-permission message, straight away.
        if( !Utils.isPermissionStrategyAllowed(mContext) ){
            produceErr(mContext, 101, errInfo);
            callback.onLocationError(errInfo.getErrNo(), errInfo);
            return;
        }

        final int locMode = Config.getConigLocateMode().ordinal();

        DIDILocation notifiedLoc = null; // 本次通知的定位点

        final OSLocationWrapper gpsLocation;
        // Order of preference: the current valid single GPS fix, then the last valid system GPS
        // fix. Either one makes GPS the answer for this round.
        boolean gpsLocationValid = mGpsManager.isGpsLocationValid();
        if( gpsLocationValid ){ // gps单次定位能够成功获取
            gpsLocation = mGpsManager.getGpsLocation();
        }else{ // gps单次定位没有获取到，则用系统gps兜底
            gpsLocation = mGpsManager.getLastValidSystemGpsLocation();
            if( gpsLocation != null ){
                LogHelper.forceLogBamai("[gps-lastKnownLocation]success");
                gpsLocationValid = true;
            }
        }
        if (gpsLocationValid && gpsLocation != null) {
            // Coordinate type is 0 outside the mainland and 1 inside. The point also becomes the
            // starting point that the network manager filters against.
            notifiedLoc = DIDILocation.loadFromSystemLoc(gpsLocation , ETraceSource.gps, EvilTransform.isOutOfMainLand(gpsLocation.getLocation())? 0 : 1);
            mNotifiedGpsLocation = notifiedLoc;
            LogHelper.logBamai("loop:gps valid!");
            // gps定位成功的location传给didi wifi,用于过滤
            mDidiNlpManager.setLastLoc4Filter(notifiedLoc);
        } else { // gps定位无效时，按需重启GPS定位，并使用其他定位源
            long now = Utils.getTimeBoot();
            // Restart only when there has been no GPS signal for over 120000 ms, GPS started over
            // 120000 ms ago, the mode is HIGH_ACCURATE, airplane mode is off and GPS is enabled.
            // Example: with the last signal at 10000, the start at 5000 and now at 130001, both
            // gaps exceed 120000.
            boolean restartGps = (now - mGpsManager.getReceiveGpsSignalTime() > 120000L
                    // -- 当前模式为高精度模式
                    && now - mStartGpsTime > 120000L
                    && locMode == Config.LocateMode.HIGH_ACCURATE.ordinal() && !Utils.airPlaneModeOn(mContext)
                    && SensorMonitor.getInstance(mContext).isGpsEnabled());
            if( restartGps ){
                LogHelper.logBamai("restart gps");
                mGpsManager.reset(mContext, Config.LocateMode.HIGH_ACCURATE); // 超过120s没有gps信号时重启gps定位
                // Resets the window, so the next restart waits at least another 120000 ms.
                mStartGpsTime = now;
            }

            // Cleared so that network callbacks started in this round are delivered.
            mNotifiedGpsLocation = null;

            // 读取googleFlp的定位点
            Location flpLoc = mFlpManager != null ? mFlpManager.getGoogleFlpLoc() : null;
            Location sysNlp = mOSNlpManager != null ? mOSNlpManager.getNLPLocation() : null;
            // 腾讯定位SDK保存的定位信息
            DIDILocation diDnlp = mTencentManager != null ? mTencentManager.getLastLocation(null) : null;

            // Decided by the fused fix when there is one, otherwise by the OS network fix.
            boolean isOutOfMainland = judgeOutOfMainLand(flpLoc, sysNlp);

            // Inside the mainland, or when there is neither a fused nor an OS network fix, the
            // answer comes later from didiNetworkLocate. This call returns here and skips the
            // power-saving scheduling and error handling below.
            if (!isOutOfMainland) {
                //直接网络定位
                didiNetworkLocate(callback);
                return;
            }
            // Outside the mainland the fused fix comes first, with coordinate type 0.
            if (flpLoc != null) {
                notifiedLoc = DIDILocation.loadFromSystemLoc(flpLoc , ETraceSource.googleflp , 0);
                // 此处使用从flp获取的位置更新之前用于过滤的loc起点
                mDidiNlpManager.setLastLoc4Filter(notifiedLoc);
                LogHelper.forceLogBamai(String.format("[roam loc]flp: %.6f, %.6f, %.6f, %d", flpLoc.getLongitude(), flpLoc.getLatitude(), flpLoc.getAccuracy(), flpLoc.getTime()));
            } else {
                // A remote toggle can send roaming rounds that have no fused fix to the same
                // asynchronous network lookup.
                boolean useDidiNlp = Apollo.getToggle("locsdk_use_didi_nlp_taiwan").allow();
                LogHelper.forceLogBamai("[apollo]APOLLO_USE_DIDI_NLP_TAIWAN:" + useDidiNlp);
                if (useDidiNlp) {
                    didiNetworkLocate(callback);
                    return;
                }

                //腾讯sdk
                if (mTencentManager == null) {
                    // Created and started the first time it is needed. diDnlp was read before
                    // this, so the round that creates it always falls through to the OS network
                    // fix or to no point.
                    mTencentManager = new TencentLocationStrategy(mContext);
                    startTencentLocate();
                }
                // The roaming point is used only when its coordinate type is 0; otherwise the OS
                // network fix is used, and failing that there is no point.
                if (diDnlp != null && diDnlp.getCoordinateType() == 0) {
                    notifiedLoc = diDnlp;
                    mDidiNlpManager.setLastLoc4Filter(notifiedLoc);
                    LogHelper.forceLogBamai(String.format("[roam loc]tencent: %.6f, %.6f, %.6f, %d", diDnlp.getLongitude(), diDnlp.getLatitude(), diDnlp.getAccuracy(), diDnlp.getTime()));
                } else if (sysNlp != null) {
                    // 此处使用从nlp获取的位置更新之前用于过滤的loc起点
                    notifiedLoc = DIDILocation.loadFromSystemLoc(sysNlp , ETraceSource.nlp , 0);
                    mDidiNlpManager.setLastLoc4Filter(notifiedLoc);
                    LogHelper.forceLogBamai(String.format("[roam loc]nlp: %.6f, %.6f, %.6f, %d", sysNlp.getLongitude(), sysNlp.getLatitude(), sysNlp.getAccuracy(), sysNlp.getTime()));
                } else {
                    notifiedLoc = null;
                }
            }
        }

        // 如果定位模式为省电模式，按照指定间隔发起一次单次定位
        if (locMode == Config.LocateMode.SAVE_GPS_POWER.ordinal()) {
            // Power-saving mode schedules one GPS locate after mLocListenInterval. This is reached
            // only by rounds that answer synchronously.
            if( mGpsManager != null ){
                mGpsManager.delayExecuteSingleGpsLocate(mLocListenInterval);
            }
        }

        if( notifiedLoc == null && errInfo.getErrNo() == 0 ){ // 尚未设置错误码，且定位点为空，就补一个错误码
            // Passing a null request means the scan-based 103 branch is never taken from here.
            produceErr(errInfo , null , mContext);
        }

        if (notifiedLoc != null) {
            callback.onLocationChanged(notifiedLoc);
        } else {
            callback.onLocationError(errInfo.getErrNo(), errInfo);
        }
    }

    /**
     * Starts the asynchronous network lookup; the callback is answered from the manager's
     * callbacks, not from this call. Both outcomes are dropped if a GPS point was chosen in the
     * meantime. On failure, the OS network fix with coordinate type 1 is sent as the fallback and
     * becomes the filter starting point; the error is forwarded only when there is no such fix.
     */
    private void didiNetworkLocate(final LocConfessor.RetrieveLocationCallback callback){
        DIDINLPManager.DIDINLPLocationCallback locationCallback = new DIDINLPManager.DIDINLPLocationCallback() {
            @Override
            public void onDIDINLPLocationSucc(DIDILocation location) {
                if (mNotifiedGpsLocation == null) {
                    callback.onLocationChanged(location);
                }
            }

            @Override
            public void onDIDINLPLocationFail(ErrInfo errInfo) {
                if (mNotifiedGpsLocation == null) {
                    if( mOSNlpManager == null ){
                        callback.onLocationError(errInfo.getErrNo(), errInfo);
                        return;
                    }
                    Location nlpLoc = mOSNlpManager.getNLPLocation();
                    if( nlpLoc != null ) {
                        // 网络定位失败时用系统网络定位兜底
                        DIDILocation loc = DIDILocation.loadFromSystemLoc(nlpLoc , ETraceSource.nlp , 1);
                        callback.onLocationChanged(loc);

                        OmegaSDK.trackEvent("nlp_backup_outer_loop");
                        LogHelper.logBamai("[network locate]: use nlp as backup");
                        mDidiNlpManager.setLastLoc4Filter(loc);
                    }else{
                        callback.onLocationError(errInfo.getErrNo(), errInfo);
                    }
                }
            }
        };

        // 先用系统网络定位更新一次
        mDidiNlpManager.updateNlpLocation(DIDILocation.loadFromSystemLoc(mOSNlpManager.getNLPLocation() , ETraceSource.nlp , 1));
        // Started after the manager has been given the current OS network fix.
        mDidiNlpManager.didiNetworkLocateAsyn(locationCallback);
    }

    /**
     * A fused fix decides the answer whenever there is one, so an OS network fix outside the
     * mainland is ignored then. If both are null the result is false, which retrieveLocation
     * treats as the mainland.
     */
    private boolean judgeOutOfMainLand(Location flpLoc, Location nlpLoc) {
        if( flpLoc != null ){
            if (EvilTransform.isOutOfMainLand(flpLoc.getLongitude(), flpLoc.getLatitude())) {
                LogHelper.logBamai(String.format("boundary flp: %.6f, %.6f, %d", flpLoc.getLongitude(), flpLoc.getLatitude(), flpLoc.getTime()));
                return true;
            }
        }else if(nlpLoc != null){
            if (EvilTransform.isOutOfMainLand(nlpLoc.getLongitude(), nlpLoc.getLatitude())) {
                LogHelper.logBamai(String.format("boundary nlp: %.6f, %.6f, %d", nlpLoc.getLongitude(), nlpLoc.getLatitude(), nlpLoc.getTime()));
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the roaming manager only while the strategy is running.
     */
    private void startTencentLocate() {
        if( isStarted ){
            if (mTencentManager != null) {
                mTencentManager.start();
            }
        }
    }


    @Override
    public synchronized void updateLocateMode(final Config.LocateMode locateMode) {

        // Only the posting is synchronized; the change takes effect later on the work thread.
        // SAVE_GPS_POWER drops FLP, HIGH_ACCURATE creates it while started and without one, and
        // other modes leave it unchanged.
        ThreadDispatcher.getWorkThread().post(new Runnable() {
            @Override
            public void run() {
                if (mGpsManager != null) {
                    mGpsManager.reset(mContext , locateMode);
                }

                if (locateMode == Config.LocateMode.SAVE_GPS_POWER) {
                    destroyFlpManager();
                }else if (locateMode == Config.LocateMode.HIGH_ACCURATE && isStarted && mFlpManager == null) {
                    initGoogleFlpManager();
                }
            }
        });
    }

    @Override
    public void updateLocListenInterval(final long interval) {
        // Stored and forwarded on the work thread, so any retrieveLocation call that runs before
        // this task uses the old interval.
        ThreadDispatcher.getWorkThread().post(new Runnable() {
            @Override
            public void run() {
                mLocListenInterval = interval;
                if (mDidiNlpManager != null) {
                    mDidiNlpManager.setInterval(interval);
                }
            }
        });
    }
    //========= err msg ========//
    private void produceErr(ErrInfo errInfo , LocationServiceRequest request , Context context) {
        //说明sdk定位失败，要分析可能的原因
        if (!Utils.isLocationPermissionGranted(context) || !SensorMonitor.getInstance(context).isGpsEnabled()) {
            // Checked in order and the first match wins: no permission or GPS off gives 101, an
            // empty wifi and cell scan gives 103, no network gives 301, and 1000 is set only if no
            // code was set yet.
            produceErr(context, 101 , errInfo);
        } else if (request != null && request.wifis.size() == 0 && request.cell.cellid_bsid == 0 && request.cell.neighcells.size() == 0) {
            produceErr(context, 103 , errInfo);
        } else if (!NetUtils.isNetWorkConnected(context)) {
            produceErr(context, 301 , errInfo);
        } else if (errInfo.getErrNo() == 0) {
            produceErr(context, 1000 , errInfo);
        }
    }

    @Override
    public void updateListenersInfo(StringBuilder info) {
    }

    private void produceErr(Context context, int errNo , ErrInfo errInfo){
        // Sets the code and, for the four known codes, a matching message; any other code leaves
        // the message unchanged.
        errInfo.setErrNo(errNo);
        switch (errNo) {
            case 101:
                errInfo.setErrMessage("无定位权限，请授予应用定位相关权限,并开启定位开关和GPS。");
                break;
            case 103:
                errInfo.setErrMessage("无法获取用于定位的wifi热点或基站信息。");
                break;
            case 301:
                errInfo.setErrMessage("网络连接错误，请检查网络。");
                break;
            case 1000:
                errInfo.setErrMessage("其他原因引起的定位失败。");
                break;
            default:
                break;
        }
    }
}
