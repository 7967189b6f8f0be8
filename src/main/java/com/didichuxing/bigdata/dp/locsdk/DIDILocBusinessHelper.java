/*
 * Forwards location-history and Wi-Fi queries to a v1, v2 or v3 implementation picked during init
 * by the same rule as the cell manager: the shared new-SDK flag first, then the app's package
 * name. Unlike the cell manager, every method checks for a missing implementation, so a call made
 * before init does not throw: list queries return a new empty ArrayList, getNewestGeneratedLoc
 * returns null and destroy does nothing.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class DIDILocBusinessHelper implements IDIDILocBusinessHelper{

    /**
     * Written only under the instance lock in initDefaultImpl and read under the same lock in
     * getDefaultImpl; it is null until the first init.
     */
    private IDIDILocBusinessHelper mImpl;

    private static class SingletonHolder {
        static final DIDILocBusinessHelper INSTANCE = new DIDILocBusinessHelper();
    }

    private DIDILocBusinessHelper() { }

    public static DIDILocBusinessHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private synchronized void initDefaultImpl(@NonNull Context context) {
        if (DIDILocationManager.USE_NEW_LOCATION_SDK_IMPL) {
            LogHelper.forceLogBamai("initDefaultImpl DIDILocBusinessHelperImpl V3");
            mImpl = com.didichuxing.bigdata.dp.locsdk.impl.v3.DIDILocBusinessHelperImpl.getInstance();
        } else {
            String pkgName = context.getPackageName();
            if (TextUtils.equals(pkgName, "com.sdu.didi.gsui")) {
                LogHelper.forceLogBamai("initDefaultImpl DIDILocBusinessHelperImpl V2(Driver)");
                mImpl = com.didichuxing.bigdata.dp.locsdk.impl.v2.DIDILocBusinessHelperImpl.getInstance();
            } else {
                LogHelper.forceLogBamai("initDefaultImpl DIDILocBusinessHelperImpl V1(Passenger) pkgname="+pkgName);
                mImpl = com.didichuxing.bigdata.dp.locsdk.impl.v1.DIDILocBusinessHelperImpl.getInstance();
            }
        }
    }

    private synchronized IDIDILocBusinessHelper getDefaultImpl() {
        return mImpl;
    }

    @Override
    public void init(Context context) {
        initDefaultImpl(context);
        // Read back through the synchronized getter instead of mImpl, so the value used is the one
        // stored under the lock.
        IDIDILocBusinessHelper impl = getDefaultImpl();
        if (impl != null) {
            impl.init(context);
        }
    }

    @Override
    public void destroy() {
        IDIDILocBusinessHelper impl = getDefaultImpl();
        if (impl != null) {
            impl.destroy();
        }
    }

    @Override
    public List<DIDILocation> getRecentGPSLocations(int millisecond) {
        IDIDILocBusinessHelper impl = getDefaultImpl();
        if (impl != null) {
            return impl.getRecentGPSLocations(millisecond);
        }
        // A new list on each call, so a caller that changes the returned list does not affect
        // later fallbacks.
        return new ArrayList<>();
    }

    @Override
    public List<DIDILocation> getRecentLocations(int millisecond) {
        IDIDILocBusinessHelper impl = getDefaultImpl();
        if (impl != null) {
            return impl.getRecentLocations(millisecond);
        }
        return new ArrayList<>();
    }

    @Override
    @Deprecated
    public List<DIDILocation> getRecentEffectiveLocations(int millisecond) {
        IDIDILocBusinessHelper impl = getDefaultImpl();
        if (impl != null) {
            return impl.getRecentEffectiveLocations(millisecond);
        }
        return new ArrayList<>();
    }

    @Override
    public List<LocDataDef.LocWifiInfo> getCurrentWifiList() {
        IDIDILocBusinessHelper impl = getDefaultImpl();
        if (impl != null) {
            return impl.getCurrentWifiList();
        }
        return new ArrayList<>();
    }

    @Override
    public DIDILocation getNewestGeneratedLoc(int delayTime) {
        IDIDILocBusinessHelper impl = getDefaultImpl();
        if (impl != null) {
            return impl.getNewestGeneratedLoc(delayTime);
        }
        // Before init there is no implementation to ask, so callers must be ready for null here.
        return null;
    }
}
