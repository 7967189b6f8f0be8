/*
 * Wraps the location SDK's manager in one shared controller that starts, changes and stops
 * location updates and passes each SDK callback on to app listeners. Every request hands the same
 * mListener to the manager. On each non-null fix, mListener updates the trusted fix through
 * LocationStrategy.getTrustLocation, notifies a snapshot of the registered listeners, and then
 * logs the fix. The listener list is guarded by its own lock, while the start and stop methods
 * synchronize on the controller itself. The position getters read the manager's last known
 * location, not the trusted fix.
 */
package com.garvilix.delta.workbench.location;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.util.SingletonHolder;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationListener;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationManager;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationUpdateOption;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.util.CoordinateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationController {

    /**
     * Set by createLocationManager and may stay null if the SDK returns no instance, so
     * startLocate tries to create it again.
     */
    private DIDILocationManager mLocationManager;
    /**
     * Null until the first non-null fix arrives and is written only from mListener;
     * getLastTrustLocation returns it as is.
     */
    private DIDILocation mLastTrustLocation;

    /**
     * 监听列表注册/注销锁
     */
    private final Object object = new Object();

    /**
     * 位置变化监听对象
     */
    private List<ILocationChangeListener> mLocationChangeListener;
    /**
     * Set by startLocate and requestLocationUpdateOnce and cleared by stopLocate;
     * updateLocateFrequency uses it to choose between starting and re-requesting.
     */
    private boolean isLocating = false;
    private Logger mLogger;

    /**
     * One shared instance is passed to every request, so removeLocationUpdates in stopLocate can
     * detach whatever was registered.
     */
    private final DIDILocationListener mListener = new DIDILocationListener() {
        @Override
        public void onLocationChanged(DIDILocation location) {
            if (location != null) {//location 结构说明,参考DIDILocation
                // The trusted fix is updated before listeners are notified, so a listener that
                // calls getLastTrustLocation inside its callback already sees this fix taken into
                // account.
                mLastTrustLocation = LocationStrategy.getTrustLocation(mLastTrustLocation, location);
                //位置改变回调函数

                notifyLocationChanged(location);

                Map eventValueMap = new HashMap<String, Object>();
                eventValueMap.put("provider", location.getProvider());
                eventValueMap.put("time", location.getTime());
                eventValueMap.put("lat", location.getLatitude());
                eventValueMap.put("lng", location.getLongitude());
                eventValueMap.put("speed", location.getSpeed());
                eventValueMap.put("acc", location.getAccuracy());
                eventValueMap.put("dir", location.getBearing());
                mLogger.infoEvent("onLocationChanged", eventValueMap);
            } else {
                mLogger.infoEvent("onLocationChanged", "location is null");
            }
        }

        @Override
        public void onLocationError(int errType, ErrInfo errInfo) {
            // Builds "errType, errNo, errMessage"; with errType 3 and a null errInfo, the message
            // is just "3, ".
            String msg = "";
            msg += errType + ", ";
            if (errInfo != null) {
                msg += errInfo.getErrNo() + ", " + errInfo.getErrMessage();
            }
            // Listeners receive errInfo unchanged, so it may be null.
            notifyLocationError(errType, errInfo);
            mLogger.errorEvent("onLocationChanged locerr", msg);
        }

        @Override
        public void onStatusUpdate(String s, int status, String msg) {
            notifyLocateStatusUpdate(s, status, msg);
            mLogger.infoEvent("onStatusUpdate", "onStatusUpdate ", s, " status", status);
        }
    };

    /**
     * A new option object is built for each request, pairing the chosen interval mode with
     * ACCESS_KEY as the module key.
     */
    private DIDILocationUpdateOption getIntervalMode(DIDILocationUpdateOption.IntervalMode type) {
        DIDILocationUpdateOption option = new DIDILocationUpdateOption();
        option.setInterval(type);
        option.setModuleKey(ACCESS_KEY);
        return option;
    }

    /**
     * INTERVAL_DEFAULT selects battery-save updates and INTERVAL_ORDER selects normal updates;
     * callers pass one of them to startLocate or updateLocateFrequency.
     */
    public static DIDILocationUpdateOption.IntervalMode INTERVAL_DEFAULT = DIDILocationUpdateOption.IntervalMode.BATTERY_SAVE;
    public static DIDILocationUpdateOption.IntervalMode INTERVAL_ORDER = DIDILocationUpdateOption.IntervalMode.NORMAL;


    /**
     * The same key serves as the option module key, the key for the one-shot request, and the
     * manager's app id.
     */
    private static final String ACCESS_KEY = "YOUR_APP_ID";

    /**
     * Because the constructor is private, instances come only through getInstance, and the SDK
     * manager is created immediately.
     */
    private LocationController() {
        mLocationChangeListener = new ArrayList<>();
        mLogger = LoggerFactory.getLogger(getClass());

        createLocationManager();
    }

    public static LocationController getInstance() {
        return SingletonHolder.getInstance(LocationController.class);
    }

    private void createLocationManager() {
        mLocationManager = DIDILocationManager.getInstance(BaseApplication.getAppContext());
        // The manager is configured only when one was obtained: mock locations are turned off and
        // the coordinate type comes from CoordinateUtil.
        if (mLocationManager != null) {
            mLocationManager.enableMockLocation(false);
            mLocationManager.setCoordinateType(CoordinateUtil.getCoordinateType());
            //设置当前app版本号
            mLocationManager.setAppVersionName("2.3.6");
            //设置appid
            mLocationManager.setAppid(ACCESS_KEY);
        }
    }

    /**
     * 请求定位
     *
     * @param modeType 定位周期
     */
    public synchronized void startLocate(DIDILocationUpdateOption.IntervalMode modeType) {
        // Retries creation when the constructor's attempt left the manager null.
        if (mLocationManager == null) {
            createLocationManager();
        }
        //监听位置信息，连续定位
        mLocationManager.setPhonenum(LoginFacade.getPhone());
        // The phone number is set again before each request, so the SDK gets the number of the
        // current login.
        mLocationManager.requestLocationUpdates(mListener, getIntervalMode(modeType));
        isLocating = true;
        mLogger.infoEvent("startLocate", "frequency ", modeType.getValue());
    }

    public synchronized void requestLocationUpdateOnce() {
        mLocationManager.setPhonenum(LoginFacade.getPhone());
        //监听位置信息，一次定位
        mLocationManager.requestLocationUpdateOnce(mListener, ACCESS_KEY);
        isLocating = true;
    }

    /**
     * 停止定位
     */
    public synchronized void stopLocate() {
        // Stopping detaches the SDK listener and also discards every registered app listener, so
        // they must register again after a restart.
        mLocationManager.removeLocationUpdates(mListener);
        // The list lock is taken while the controller's monitor is already held.
        synchronized (object) {
            mLocationChangeListener.clear();
        }
        isLocating = false;
        mLogger.infoEvent("stopLocate");
    }

    /**
     * 更新定位周期
     */
    public synchronized void updateLocateFrequency(DIDILocationUpdateOption.IntervalMode options) {
        // When not locating, the call goes through startLocate, which also creates the manager and
        // sets the flag. Otherwise it re-requests updates with the same mListener and the new
        // interval.
        if (!isLocating) {
            startLocate(options);
        } else {
            mLocationManager.setPhonenum(LoginFacade.getPhone());
            mLocationManager.requestLocationUpdates(mListener, getIntervalMode(options));
        }

        mLogger.infoEvent("updateLocateFrequency", "frequency", options.getValue(), "isLocating", isLocating);
    }

    /**
     * 注册定位变化监听
     *
     * @param listener 监听器
     */
    public void registerLocateListener(ILocationChangeListener listener) {
        // Uses the list lock rather than the controller's monitor. A listener added twice is
        // stored twice and receives each callback twice.
        synchronized (object) {
            mLocationChangeListener.add(listener);
        }
    }

    /**
     * 取消注册定位监听状态
     *
     * @param listener 监听器
     */

    public void unregisterLocateListener(ILocationChangeListener listener) {
        synchronized (object) {
            // ArrayList.remove drops only the first matching entry.
            mLocationChangeListener.remove(listener);
        }
    }

    /**
     * 判断定位是否开启
     */
    public boolean isLocating() {
        return isLocating;
    }

    /**
     * 获取纬度
     */
    public double getLat() {
        // Returns 0 when the manager has no last known location; getLng and getAccuracy behave the
        // same way.
        DIDILocation dl = getLastKnownLocation();
        if (dl != null) {
            return dl.getLatitude();
        }
        return 0;
    }

    /**
     * 获取经度
     */
    public double getLng() {
        DIDILocation dl = getLastKnownLocation();
        if (dl != null) {
            return dl.getLongitude();
        }
        return 0;
    }

    /**
     * 获取精度值
     */
    public double getAccuracy() {
        DIDILocation location = getLastKnownLocation();
        if (location != null) {
            return location.getAccuracy();
        }
        return 0;
    }

    /**
     * 获取最近一次的定位
     */
    public DIDILocation getLastKnownLocation() {
        // Comes straight from the manager, so it can differ from the fix chosen as trusted.
        return mLocationManager.getLastKnownLocation();
    }

    /**
     * 获取最近的可信的定位
     */
    public DIDILocation getLastTrustLocation() {
        return mLastTrustLocation;
    }

    private void notifyLocationChanged(DIDILocation location) {
        ArrayList<ILocationChangeListener> listenerList = null;

        // The list is copied under the lock and the callbacks run outside it, so a listener can
        // register or unregister during a callback without blocking or changing the list being
        // iterated.
        synchronized (object) {
            listenerList = new ArrayList<>();
            listenerList.addAll(mLocationChangeListener);
        }

        for (ILocationChangeListener listener : listenerList) {
            // Every listener receives type 0 and an empty description.
            listener.onLocationChanged(location, 0, "");
        }
    }

    private void notifyLocationError(int type, ErrInfo errInfo) {
        ArrayList<ILocationChangeListener> listenerList = null;

        synchronized (object) {
            listenerList = new ArrayList<>();
            listenerList.addAll(mLocationChangeListener);
        }

        for (ILocationChangeListener listener : listenerList) {
            listener.onLocationError(type, errInfo);
        }
    }

    private void notifyLocateStatusUpdate(String s, int status, String s1) {
        ArrayList<ILocationChangeListener> listenerList = null;

        synchronized (object) {
            listenerList = new ArrayList<>();
            listenerList.addAll(mLocationChangeListener);
        }

        for (ILocationChangeListener listener : listenerList) {
            listener.onStatusUpdate(s, status, s1);
        }
    }

}
