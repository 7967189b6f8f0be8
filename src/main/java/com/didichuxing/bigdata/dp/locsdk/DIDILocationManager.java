/*
 * Public entry point of the location SDK: a process-wide facade that forwards each
 * IDIDILocationManager call to a v1, v2 or v3 implementation. getInstance creates the facade once
 * with double-checked locking and then, on every call, chooses the implementation again from the
 * application context, so it must run before any delegating method; until then
 * sLocationManagerImpl is null and every delegator throws NullPointerException. The cell manager
 * and business helper also read USE_NEW_LOCATION_SDK_IMPL, so all three use the same generation
 * when it is set. Some navigation and configuration calls log their arguments or result around the
 * forward.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;

public class DIDILocationManager implements IDIDILocationManager {

    /**
     * Evaluated once from ApolloProxy.useNewLocationSDKImpl() when this class is initialized; as a
     * static final it keeps that value for the rest of the process.
     */
    public static final boolean USE_NEW_LOCATION_SDK_IMPL = ApolloProxy.useNewLocationSDKImpl();

    /**
     * volatile so that the double-checked locking in getInstance hands a fully built object to
     * threads that skip the synchronized block.
     */
    private static volatile DIDILocationManager sLocationManager = null;
    /**
     * Static so that one implementation serves the whole process; it is written only in
     * initDefaultImpl and read only through getDefaultImpl, both locked on the class.
     */
    private static IDIDILocationManager sLocationManagerImpl = null;

    /**
     * Chooses v3 when the new-SDK flag is set; otherwise v2 when the package name equals one fixed
     * name, and v1 for any other package. Each implementation is fetched through its own
     * getInstance(context).
     */
    private static synchronized void initDefaultImpl(@NonNull Context context) {
        if (USE_NEW_LOCATION_SDK_IMPL) {
            LogHelper.forceLogBamai("initDefaultImpl DIDILocationManagerImpl V3");
            sLocationManagerImpl = com.didichuxing.bigdata.dp.locsdk.impl.v3.DIDILocationManagerImpl.getInstance(context);
        } else {
            String pkgName = context.getPackageName();
            if (TextUtils.equals(pkgName, "com.sdu.didi.gsui")) {
                LogHelper.forceLogBamai("initDefaultImpl DIDILocationManagerImpl V2(Driver)");
                sLocationManagerImpl = com.didichuxing.bigdata.dp.locsdk.impl.v2.DIDILocationManagerImpl.getInstance(context);
            } else {
                LogHelper.forceLogBamai("initDefaultImpl DIDILocationManagerImpl V1(Passenger) pkgname="+pkgName);
                sLocationManagerImpl = com.didichuxing.bigdata.dp.locsdk.impl.v1.DIDILocationManagerImpl.getInstance(context);
            }
        }
    }

    private static synchronized IDIDILocationManager getDefaultImpl() {
        return sLocationManagerImpl;
    }

    private DIDILocationManager() {
    }

    public static DIDILocationManager getInstance(Context context) {
        if (context == null) {
            // A null context returns null instead of throwing and leaves the current
            // implementation as it was, so callers must check the result.
            return null;
        }
        if (sLocationManager == null) {
            synchronized (DIDILocationManager.class) {
                if (sLocationManager == null) {
                    sLocationManager = new DIDILocationManager();
                }
            }
        }
        // Runs on every call, not only the first, and passes the application context so the
        // implementation gets that rather than the caller's own context.
        initDefaultImpl(context.getApplicationContext());
        return sLocationManager;
    }

    @Override
    public void setPhonenum(String phonenum) {
        getDefaultImpl().setPhonenum(phonenum);
    }

    @Override
    public void setAppVersionName(String versionName) {
        getDefaultImpl().setAppVersionName(versionName);
    }

    @Override
    public void setAppid(String appid) {
        getDefaultImpl().setAppid(appid);
    }

    @Override
    public void setApolloToggleName(String name) {
        getDefaultImpl().setApolloToggleName(name);
    }

    @Override
    public void setLogPath(File file) {
        getDefaultImpl().setLogPath(file);
    }

    @Override
    public String getVersion() {
        return getDefaultImpl().getVersion();
    }

    @Override
    public String getBuildVersion() {
        return getDefaultImpl().getBuildVersion();
    }

    @Override
    public String getBuildBranch() {
        return getDefaultImpl().getBuildBranch();
    }

    @Override
    public int requestLocationUpdateOnce(DIDILocationListener listener, String businessId) {
        return getDefaultImpl().requestLocationUpdateOnce(listener, businessId);
    }

    @Override
    public int requestLocationUpdates(DIDILocationListener listener, DIDILocationUpdateOption option) {
        return getDefaultImpl().requestLocationUpdates(listener, option);
    }

    @Override
    public int removeLocationUpdates(DIDILocationListener listener) {
        return getDefaultImpl().removeLocationUpdates(listener);
    }

    private void removeAllListeners() {
        // Logs the caller's full stack trace, so the log shows which code path cleared the
        // listeners.
        String str = "DIDILocationManager removeAllListeners trace="
                + Log.getStackTraceString(new Throwable());
        LogHelper.forceLogBamai(str);
        IDIDILocationManager impl = getDefaultImpl();
        // Only the v3 and v1 implementations are cast and cleared here; with any other
        // implementation, including v2, the method only writes the log line.
        if (impl instanceof com.didichuxing.bigdata.dp.locsdk.impl.v3.DIDILocationManagerImpl) {
            ((com.didichuxing.bigdata.dp.locsdk.impl.v3.DIDILocationManagerImpl) impl).removeAllListeners();
        } else if (impl instanceof com.didichuxing.bigdata.dp.locsdk.impl.v1.DIDILocationManagerImpl) {
            ((com.didichuxing.bigdata.dp.locsdk.impl.v1.DIDILocationManagerImpl) impl).removeAllListeners();
        }
    }

    @Override
    public void enableMockLocation(boolean enable) {
        getDefaultImpl().enableMockLocation(enable);
    }

    @Override
    public void setCoordinateType(int type) {
        getDefaultImpl().setCoordinateType(type);
    }

    @Override
    public boolean isRunning() {
        return getDefaultImpl().isRunning();
    }

    @Override
    public DIDILocation getLastKnownLocation() {
        return getDefaultImpl().getLastKnownLocation();
    }

    @Override
    public String getListenersInfo() {
        return getDefaultImpl().getListenersInfo();
    }

    @Override
    public DIDILocationUpdateOption getDefaultLocationUpdateOption() {
        return getDefaultImpl().getDefaultLocationUpdateOption();
    }

    @Override
    public int getGpsStatus() {
        return getDefaultImpl().getGpsStatus();
    }

    @Override
    public int getWifiStatus() {
        return getDefaultImpl().getWifiStatus();
    }

    @Override
    public int getCellStatus() {
        return getDefaultImpl().getCellStatus();
    }

    @Override
    public int startNavLocate(DIDILocationListener listener, String businessID) {
        int errCode = getDefaultImpl().startNavLocate(listener, businessID);
        LogHelper.logBamai("startNavLocate errCode="+errCode);
        return errCode;
    }

    @Override
    public void stopNavLocate() {
        LogHelper.logBamai("stopNavLocate");
        getDefaultImpl().stopNavLocate();
    }

    @Override
    public void setUseFlp(boolean isUse) {
        LogHelper.logBamai("set use flp:" + isUse);
        getDefaultImpl().setUseFlp(isUse);
    }

    @Override
    public boolean isHighAccuracyLocationAvailable() {
        return getDefaultImpl().isHighAccuracyLocationAvailable();
    }

    @Override
    public boolean isGpsLocationAvailable() {
        return getDefaultImpl().isGpsLocationAvailable();
    }

    @Override
    public boolean isNetLocationAvailable() {
        return getDefaultImpl().isNetLocationAvailable();
    }

    @Override
    public boolean isLocationSwitchOff() {
        return getDefaultImpl().isLocationSwitchOff();
    }

    @Override
    public void setOnlyOSLocationAbroad(boolean onlyOSLocationAbroad) {
        LogHelper.logBamai("setOnlyOSLocationAbroad "+onlyOSLocationAbroad);
        getDefaultImpl().setOnlyOSLocationAbroad(onlyOSLocationAbroad);
    }

    @Override
    public void setLocatePermissonStrategy(Config.LocatePermissonStrategy strategy) {
        LogHelper.logBamai("setLocatePermissonStrategy strategy="+strategy);
        getDefaultImpl().setLocatePermissonStrategy(strategy);
    }

    @Override
    public void setLocateMode(Config.LocateMode mode) {
        LogHelper.logBamai("setLocateMode mode="+mode);
        getDefaultImpl().setLocateMode(mode);
    }

    @Override
    @Deprecated
    public void setTimeServiceImpl(Object obj) {
        getDefaultImpl().setTimeServiceImpl(obj);
    }
}
