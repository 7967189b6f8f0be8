/*
 * Forwards every ICellManager call to one of three implementations chosen in init: v3 when
 * DIDILocationManager.USE_NEW_LOCATION_SDK_IMPL is set, otherwise v2 when the app's package name
 * equals one fixed name, and v1 for any other package. init must run before any other method,
 * because the delegators call through mImpl without a null check and would throw
 * NullPointerException. Each init call makes the choice again.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;

public class CellManager implements ICellManager{

    /**
     * The holder class creates the single instance lazily and thread-safely on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        static final CellManager INSTANCE = new CellManager();
    }

    private ICellManager mImpl;

    private CellManager() { }

    public static CellManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Synchronized along with getDefaultImpl, so a thread calling a delegator sees the
     * implementation that another thread's init stored.
     */
    private synchronized void initDefaultImpl(@NonNull Context context) {
        if (DIDILocationManager.USE_NEW_LOCATION_SDK_IMPL) {
            LogHelper.forceLogBamai("initDefaultImpl CellManager V3");
            mImpl = com.didichuxing.bigdata.dp.locsdk.impl.v3.CellManager.getInstance();
        } else {
            String pkgName = context.getPackageName();
            if (TextUtils.equals(pkgName, "com.sdu.didi.gsui")) {
                LogHelper.forceLogBamai("initDefaultImpl CellManager V2(Driver)");
                mImpl = com.didichuxing.bigdata.dp.locsdk.impl.v2.CellManager.getInstance();
            } else {
                LogHelper.forceLogBamai("initDefaultImpl CellManager V1(Passenger) pkgname="+pkgName);
                mImpl = com.didichuxing.bigdata.dp.locsdk.impl.v1.CellManager.getInstance();
            }
        }
    }

    private synchronized ICellManager getDefaultImpl() {
        return mImpl;
    }

    @Override
    public void init(Context context) {
        initDefaultImpl(context);
        getDefaultImpl().init(context);
    }

    @Override
    public void destroy() {
        getDefaultImpl().destroy();
    }

    @Override
    public boolean cgiNeedUpdate(boolean isHandleFence) {
        return getDefaultImpl().cgiNeedUpdate(isHandleFence);
    }

    @Override
    public void requestCgiLocationUpdate() {
        getDefaultImpl().requestCgiLocationUpdate();
    }

    @Override
    public void refresh() {
        getDefaultImpl().refresh();
    }

    @Override
    public void reset() {
        getDefaultImpl().reset();
    }

    @Override
    public void refineCellT() {
        getDefaultImpl().refineCellT();
    }

    @Override
    public List<Cgi> getDetectedCgiList() {
        return getDefaultImpl().getDetectedCgiList();
    }

    @Override
    public String getDeviceId() {
        return getDefaultImpl().getDeviceId();
    }
}
