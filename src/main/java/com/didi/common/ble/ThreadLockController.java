/*
 * Connects to one lock of the given LockType and sends it commands, holding commands until the
 * link is authenticated. sendCommand sends at once when the lock manager reports a connection.
 * Otherwise it stores the list, allows three reconnects and starts a scan through BleManager. When
 * BleManager reports the device, a new BleLockManager connects to it, and onAuthenticated sends
 * the waiting commands. Unexpected disconnects reconnect by saved address until the attempts run
 * out, the user disconnected, or Bluetooth is off; then ERROR_CONNECT_FAIL is reported.
 */
package com.didi.common.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;

import com.didi.common.ble.model.AbsBleLock;
import com.didi.common.ble.model.BleCommand;
import com.didi.common.ble.model.LockType;
import com.didi.common.ble.tbox.BaojiaBleLock;
import com.didi.common.ble.tbox.SegBleLock;
import com.didi.common.ble.tbox.ThreadBleLock;
import com.didi.common.ble.tbox.YuanZhengBleLock;

import java.util.ArrayList;

/**
 * 蓝牙锁控制
 */
public class ThreadLockController extends AbsBtLockController implements BleManager.ScanCallback, BleLockManager.Callback {

    /**
     * Null when deviceId is empty or lockType has no case, and sendCommand then does nothing.
     */
    private AbsBleLock mDevice;

    /**
     * Given to each new BleLockManager built in onAvailableDeviceFound.
     */
    private BleCommand mAuthCmd;

    /**
     * Commands held while connecting; a newer sendCommand replaces them instead of adding to them.
     */
    private ArrayList<BleCommand> mWaitingCommandList;

    /**
     * Reconnects left, set to 3 by each sendCommand that has to connect.
     */
    private int mRetryConnect;

    public ThreadLockController(Activity activity, BleCallback callback, String deviceId, LockType lockType, BleCommand authCmd) {
        this(activity, callback, deviceId, lockType, authCmd, null, null, null, null);
    }

    public ThreadLockController(Activity activity, BleCallback callback, String deviceId, LockType lockType,
                                BleCommand authCmd, String serviceUuid, String readUuid, String writeUuid, String cccUuid) {
        super(activity, callback);

        // Returning here also skips init().
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        mAuthCmd = authCmd;

        switch (lockType) {
            case BAOJIA:
                mDevice = new BaojiaBleLock(deviceId);
                break;
            case SEG:
                mDevice = new SegBleLock(deviceId);
                break;
            case THREAD:
                mDevice = new ThreadBleLock(deviceId);
                break;
            case YUANZHENG:
                mDevice = new YuanZhengBleLock(deviceId);
                break;
            default:
                return;
        }

        mDevice.setServiceUuid(serviceUuid);
        mDevice.setNotifyUuid(readUuid);
        mDevice.setWriteUuid(writeUuid);
        mDevice.setCccUuid(cccUuid);

        init();
    }

    public void sendCommand(BleCommand ... commands) {
        if (mBleManager == null || mDevice == null) {
            return;
        }
        ArrayList<BleCommand> list = new ArrayList<>();
        // Null entries are dropped: sendCommand(a, null, b) sends [a, b], and a call with no
        // arguments gives an empty list.
        for (int i=0; i<commands.length; i++) {
            BleCommand command = commands[i];
            if (command != null) {
                list.add(command);
            }
        }

        // checkConnected also stops any scan still running.
        if (checkConnected()) {
            mLockManager.sendCommandList(list);
        } else {
            mWaitingCommandList = list;
            mRetryConnect = 3;
            // The result is ignored, so if Bluetooth is off the commands wait while onRequestBt
            // asks for it to be enabled.
            mBleManager.matchAndConnTargetDevice(mDevice);
        }
    }

    public boolean checkConnected() {
        boolean isConnected = mLockManager != null && mLockManager.isConnected();
        if (isConnected) {
            if (mBleManager != null) {
                mBleManager.stopDeviceScan();
            }
            return true;
        }
        return false;
    }

    public boolean isBluetoothEnabled() {
        return mBleManager != null ? mBleManager.isBluetoothEnabled() : false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the inherited check returns true, the scan restarts for the same device, and any
        // waiting commands are kept.
        if (onActivityResultForBT(requestCode, resultCode)) {
            mBleManager.matchAndConnTargetDevice(mDevice);
        }
    }

    //-------------------------------- Callback --------------------------------------//

    @Override
    public void onAuthenticated() {
        // Cleared after sending so a later authentication does not send them again.
        if (mWaitingCommandList != null) {
            mLockManager.sendCommandList(mWaitingCommandList);
            mWaitingCommandList = null;
        }
    }

    @Override
    public void onDisconnected(boolean fromUser) {
        // After sendCommand, mRetryConnect is 3, so three unexpected disconnects each call
        // reconnectDevice (3→2→1→0) and a fourth reports ERROR_CONNECT_FAIL.
        if (fromUser || mRetryConnect <= 0 || mBleManager == null || !mBleManager.isBluetoothEnabled()) {
            if (mBleCallback != null) {
                mBleCallback.onConnectError(BleCallback.ERROR_CONNECT_FAIL);
            }
        } else {
            mRetryConnect--;
            mBleManager.reconnectDevice();
        }
    }

    public void updateCallback(BleCallback callback) {
        this.mBleCallback = callback;
        // Keeps BleManager's timeout and unsupported errors going to the same callback.
        if (mBleManager != null) {
            mBleManager.updateCallback(callback);
        }
    }

    @Override
    protected BleManager getBleManager() {
        // The BleManager constructor throws when BLE is unsupported; this catches it, reports the
        // error and returns null.
        BleManager manager = null;
        try {
            manager = new BleManager(mActivity, mBleCallback, this);
        } catch (Throwable e) {
            if (mBleCallback != null) {
                mBleCallback.onConnectError(BleCallback.ERROR_BLE_UNSUPPORTED);
            }
            e.printStackTrace();
        }

        return manager;
    }

    @Override
    public void onAvailableDeviceFound(BluetoothDevice device) {
        // The old manager is released first so only one connection is active before the new one
        // connects.
        if (mLockManager != null) {
            mLockManager.release();
        }
        mLockManager = new BleLockManager(device, mDevice, mAuthCmd, mBleCallback, this);
        mLockManager.connIfNeeded(mActivity);
    }
}
