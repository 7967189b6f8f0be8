/*
 * Finds one target lock over BLE. matchAndConnTargetDevice stores the lock, starts a
 * BleLockScanner and arms a 30-second timeout. Each scanned device is tested with the lock's
 * matchDevice. On the first match the scan stops, the MAC address is saved on the lock, and the
 * device goes to the ScanCallback listener, which also cancels the timeout. If the timeout fires
 * first, scanning stops and the BleCallback gets ERROR_CONNECT_TIME_OUT. reconnectDevice reuses
 * the saved address to skip scanning.
 */
package com.didi.common.ble;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.didi.common.ble.model.AbsBleLock;
import com.didi.common.ble.util.LogUtil;
import com.didi.common.ble.util.UiThreadHandler;

/**
 * 蓝牙适配控制
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleManager {

    public interface ScanCallback {
        void onAvailableDeviceFound(BluetoothDevice device);
    }

    protected Activity mActivity;
    protected BluetoothAdapter mBluetoothAdapter;
    protected AbsBtLockController.BleCallback mBleCallback;
    /**
     * True from startDeviceScan until stopDeviceScan, so a second start does not build another
     * scanner and a stop while idle does nothing.
     */
    protected boolean mScanning;
    /**
     * In milliseconds: 30000 gives the scan 30 seconds to find the lock before the timeout error.
     */
    private static final int sBleConnectTimeOut = 30000;

    /**
     * 扫描到的可用设备回调
     */
    private ScanCallback mCallback;

    /**
     * Set by matchAndConnTargetDevice; it supplies the scan filter values and the match test, and
     * receives the found MAC address.
     */
    private AbsBleLock mLock;

    /**
     * Rebuilt on each start so its filter matches the current mLock, and stopDeviceScan has to
     * stop this same instance.
     */
    private BleLockScanner mScanner;

    /**
     * Throws when the device lacks BLE. If the Bluetooth service is missing, the adapter stays
     * null, the error goes to callback, and the scan and connect methods then return early.
     */
    public BleManager(final Activity activity, AbsBtLockController.BleCallback callback, ScanCallback listener) {

        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new RuntimeException("Unsupport BLE FEATURE!");
        }

        mActivity = activity;
        mBleCallback = callback;

        BluetoothManager btManager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        if (btManager == null) {
            if (mBleCallback != null) {
                mBleCallback.onConnectError(AbsBtLockController.BleCallback.ERROR_BLE_UNSUPPORTED);
            }
        } else {
            mBluetoothAdapter = btManager.getAdapter();
        }

        mCallback = listener;
    }

    public void startDeviceScan() {
        if (mBluetoothAdapter == null) {
            return;
        }

        if (mScanning) {
            return;
        }

        // Requires mLock to be set, which matchAndConnTargetDevice does before calling here.
        mScanner = new BleLockScanner(mLock.getScanIdentifying(), mLock.getServiceUuid(), mBluetoothAdapter, mScanCallback);

        LogUtil.d("startDeviceScan " + mScanning);
        // Setting this flag is what lets a later stopDeviceScan, from a match or the timeout,
        // actually stop the scanner.
        mScanning = true;
        mScanner.startScan();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopDeviceScan(){
        if (mBluetoothAdapter == null) {
            return;
        }

        if (!mScanning) {
            return;
        }

        // Cleared before stopping, so when a match and the timeout both call stop, the scanner is
        // stopped only once.
        mScanning = false;
        if (mScanner != null) {
            mScanner.stopScan();
        }
    }

    /**
     * Scan failures are ignored here, so when the scan was started by matchAndConnTargetDevice, a
     * failed scan ends only through the connect timeout.
     */
    private BleLockScanner.Callback mScanCallback = new BleLockScanner.Callback () {

        @Override
        public void onLeDeviceScanned(BluetoothDevice device) {
            onLeScanned(device);
        }

        @Override
        public void onLeScanFailed() {
            // no-op
        }
    };

    private void onLeScanned(final BluetoothDevice device) {
        // The scan stops at the first match, and the address is saved so reconnectDevice can later
        // connect without scanning.
        if (mLock != null && mLock.matchDevice(device)) {
            LogUtil.d("onLeScan target====");
            stopDeviceScan();
            mLock.setMacAddress(device.getAddress());

            // The listener call goes through UiThreadHandler.post instead of running on the
            // scanner's callback thread.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAvailableDeviceFound(device);
                }
            });
        }
    }

    private void onAvailableDeviceFound(BluetoothDevice device) {
        if (device == null) {
            return;
        }

        LogUtil.d("onAvailableDeviceFound");
        if (mCallback != null) {
            mCallback.onAvailableDeviceFound(device);
        }

        // 重置定时任务
        UiThreadHandler.removeCallbacks(mBleConnectTimeoutRun);
    }

    /**
     * Armed by matchAndConnTargetDevice and cancelled by a found device or by release.
     */
    private Runnable mBleConnectTimeoutRun = new Runnable() {
        @Override
        public void run() {
            stopDeviceScan();
            if (mBleCallback != null) {
                mBleCallback.onConnectError(AbsBtLockController.BleCallback.ERROR_CONNECT_TIME_OUT);
            }
        }
    };

    /**
     * Returns false without scanning on a null lock, a missing adapter or Bluetooth off; the last
     * case also asks the callback for onRequestBt. Otherwise it returns true and arms the timeout,
     * even if a scan was already running.
     */
    public boolean matchAndConnTargetDevice(AbsBleLock lockDevice) {

        if (lockDevice == null) {
            return false;
        }

        if (mBluetoothAdapter == null) {
            return false;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            startBluetoothEnablePage();
            return false;
        }

        mLock = lockDevice;

        startDeviceScan();
        UiThreadHandler.postOnceDelayed(mBleConnectTimeoutRun, sBleConnectTimeOut);

        return true;
    }

    public boolean reconnectDevice() {
        // Only works after a scan has saved the lock's address; it then hands the device straight
        // to the listener, which also cancels the timeout.
        if (mLock == null || TextUtils.isEmpty(mLock.getMacAddress())) {
            return false;
        }
        onAvailableDeviceFound(mBluetoothAdapter.getRemoteDevice(mLock.getMacAddress()));
        return true;
    }

    public void release() {
        // The timeout is cancelled first so it cannot fire after release; the adapter and lock are
        // kept.
        UiThreadHandler.removeCallbacks(mBleConnectTimeoutRun);
        stopDeviceScan();
        mActivity = null;
    }

    private static final int MAX_RETRY_TIMES = 5;

    public void updateCallback(AbsBtLockController.BleCallback callback) {
        mBleCallback = callback;
    }

    protected void startBluetoothEnablePage() {
        if (mBleCallback != null) {
            mBleCallback.onRequestBt();
        }
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }
}
