/*
 * Prepares an Android activity for talking to a Bluetooth LE lock and reports problems through
 * BleCallback error codes. init checks the platform level, gets the BleManager from the subclass
 * and then runs the location checks. Subclasses supply getBleManager and pass activity results to
 * onActivityResultForBT, which runs the location checks again once Bluetooth has been enabled.
 * release frees whichever managers are set and drops the activity, after which the GPS check
 * returns false and no permission prompt is shown.
 */
package com.didi.common.ble;

import android.annotation.TargetApi;
import android.app.Activity;
import android.location.LocationManager;
import android.os.Build;

import com.didi.common.ble.model.BleCommand;

public abstract class AbsBtLockController {
    /**
     * Request code for the coarse location prompt; permission results must be matched against this
     * same value.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 256;
    /**
     * Request codes that onActivityResultForBT compares with the incoming requestCode.
     */
    public static final int REQUEST_ENABLE_BT = 8;
    public static final int REQUEST_ENABLE_LOCATION = 9;
    protected Activity mActivity;
    protected BleCallback mBleCallback;
    protected BleManager mBleManager;
    protected BleLockManager mLockManager;

    /**
     * Error codes go to onConnectError. Within this class, 10000 is sent below API 18 and 10001
     * when the GPS provider is off on API 23 and above.
     */
    public interface BleCallback {
        public static final int ERROR_BLE_UNSUPPORTED = 10000;
        public static final int ERROR_CONNECT_FAIL = 10003;
        public static final int ERROR_CONNECT_TIME_OUT = 10002;
        public static final int ERROR_LOCATION_DISABLED = 10001;

        void onCommandFail(BleCommand bleCommand, String message);

        void onCommandNotFound(int code);

        void onCommandSuccess(BleCommand bleCommand);

        void onCommandTimeout();

        void onConnectError(int errorCode);

        void onRequestBt();
    }

    protected abstract BleManager getBleManager();

    public AbsBtLockController(Activity activity, BleCallback bleCallback) {
        this.mActivity = activity;
        this.mBleCallback = bleCallback;
    }

    /**
     * Does nothing without an activity. Below API 18, where the platform has no BLE support, it
     * reports ERROR_BLE_UNSUPPORTED and leaves mBleManager null.
     */
    @TargetApi(18)
    public void init() {
        if (this.mActivity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < 18) {
            if (this.mBleCallback != null) {
                this.mBleCallback.onConnectError(BleCallback.ERROR_BLE_UNSUPPORTED);
            }
            return;
        }
        this.mBleManager = getBleManager();
        checkOtherPermissionForM();
    }

    public void release() {
        if (this.mBleManager != null) {
            this.mBleManager.release();
        }
        if (this.mLockManager != null) {
            this.mLockManager.release();
        }
        this.mActivity = null;
    }

    /**
     * Always returns true. On API 23 and above it reports a disabled GPS provider and still goes
     * on to request the permission, so both can happen in one call.
     */
    private boolean checkOtherPermissionForM() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (!isGPSEnabled() && this.mBleCallback != null) {
            this.mBleCallback.onConnectError(BleCallback.ERROR_LOCATION_DISABLED);
        }
        requestLocationAccessPermission();
        return true;
    }

    /**
     * Returns true when Bluetooth was enabled, after rerunning the location checks. For the
     * location request code it returns the current GPS state. Any other case returns false,
     * including a refused Bluetooth request.
     */
    protected boolean onActivityResultForBT(int requestCode, int resultCode) {
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            checkOtherPermissionForM();
            return true;
        } else if (requestCode == REQUEST_ENABLE_LOCATION) {
            return isGPSEnabled();
        }
        return false;
    }

    private boolean isGPSEnabled() {
        if (this.mActivity == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) this.mActivity.getSystemService("location");
        // Without a location service the check is treated as passed
        return locationManager == null || locationManager.isProviderEnabled("gps");
    }

    private void requestLocationAccessPermission() {
        // 0 is PackageManager.PERMISSION_GRANTED, so the prompt appears only while coarse location
        // has not been granted.
        if (Build.VERSION.SDK_INT >= 23 && this.mActivity != null && 0 != this.mActivity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")) {
            this.mActivity.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, PERMISSION_REQUEST_LOCATION);
        }
    }
}
