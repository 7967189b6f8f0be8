/*
 * Declares every operation an implementation offers behind the location manager facade: app
 * identity and log settings, listener registration for one-shot, repeated and navigation locating,
 * reading GPS, wifi and cell states and provider availability, and process-wide locate options. It
 * holds no state; the int results of the request and remove calls are left to the implementations
 * to define.
 */
package com.didichuxing.bigdata.dp.locsdk;

import java.io.File;

/**
 * What every implementation generation offers behind the DIDILocationManager facade.
 */
public interface IDIDILocationManager {
    void setPhonenum(String phonenum);

    void setAppVersionName(String versionName);

    void setAppid(String appid);

    void setApolloToggleName(String name);

    void setLogPath(File file);

    String getVersion();

    String getBuildVersion();

    String getBuildBranch();

    int requestLocationUpdateOnce(DIDILocationListener listener, String businessId);

    int requestLocationUpdates(DIDILocationListener listener, DIDILocationUpdateOption option);

    int removeLocationUpdates(DIDILocationListener listener);

    void enableMockLocation(boolean enable);

    void setCoordinateType(int type);

    boolean isRunning();

    DIDILocation getLastKnownLocation();

    String getListenersInfo();

    DIDILocationUpdateOption getDefaultLocationUpdateOption();

    int getGpsStatus();

    int getWifiStatus();

    int getCellStatus();

    int startNavLocate(DIDILocationListener listener, String businessID);

    void stopNavLocate();

    void setUseFlp(boolean isUse);

    boolean isHighAccuracyLocationAvailable();

    boolean isGpsLocationAvailable();

    boolean isNetLocationAvailable();

    boolean isLocationSwitchOff();

    void setOnlyOSLocationAbroad(boolean onlyOSLocationAbroad);

    void setLocatePermissonStrategy(Config.LocatePermissonStrategy strategy);

    void setLocateMode(Config.LocateMode mode);

    @Deprecated
    void setTimeServiceImpl(Object obj);
}
