/*
 * Runs one GATT session with a Bluetooth LE lock: connect, discover services, enable notifications
 * on the lock's notify characteristic, send the authentication command, then run queued commands
 * one at a time. Each command is AES-encrypted, ended with CR LF and split into packets that are
 * written one per onCharacteristicWrite callback. The response is rebuilt from notifications until
 * it ends in CR LF, then decrypted and matched against the command's regex. mCurCmd, mExecuting,
 * mSendQueue and the reassembly buffer are shared between the GATT callbacks and runnables posted
 * to the UI thread handler.
 */
package com.didi.common.ble;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import com.didi.common.ble.model.AbsBleLock;
import com.didi.common.ble.model.BleCommand;
import com.didi.common.ble.util.AESEncrypt;
import com.didi.common.ble.util.CollectionUtil;
import com.didi.common.ble.util.LogUtil;
import com.didi.common.ble.util.UiThreadHandler;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Pattern;

@TargetApi(18)
public class BleLockManager {
    private static final int INDEX_OF_BODY_LENGTH = 5;
    /**
     * Milliseconds before onCommandTimeout fires. The runnable is posted by every sendCommand and
     * removed when a full response is decoded or on release.
     */
    private static final int sBleCommandTimeOut = 8000;
    /**
     * Set only after an isAuth command's response matches its regex; cleared on disconnect and on
     * release.
     */
    private boolean mAuthenticated;
    private BleCommand mAuthCmd;
    private Callback mCallback;
    private AbsBtLockController.BleCallback mCmdCallback;
    /**
     * Commands waiting to run after the current one; filled by sendCommandList and drained by
     * executeQueueCmd.
     */
    private Queue<BleCommand> mCmdQueue;
    private boolean mConnected;
    private Runnable mBleCommandTimeoutRun = new CommandTimeoutRunnable();
    /**
     * Accumulates notification fragments of the current response until they end in CR LF; reset to
     * null after each complete response.
     */
    private byte[] buffer = null;
    private BluetoothGatt mBluetoothGatt;
    private List<BluetoothGattService> mCacheServices;
    private BleCommand mCurCmd;
    private BluetoothDevice mDevice;
    /**
     * True while a command is in flight; sendCommandList starts the queue only when it is false.
     */
    private boolean mExecuting;
    private final BluetoothGattCallback mGattCallback = new GattCallback();
    /**
     * Set by release so that onDisconnected can tell a local release apart from a drop by the
     * lock.
     */
    private boolean mInitiative;
    private AbsBleLock mLock;
    /**
     * Packets of the current command waiting to be written. The head is removed only once its
     * write is accepted or its retries run out.
     */
    private Queue<byte[]> mSendQueue;
    /**
     * CR LF (13, 10), appended to every encrypted command and used to detect the end of a
     * response.
     */
    private byte[] tail = new byte[]{(byte) 13, (byte) 10};
    private BluetoothGattCharacteristic writeCharacter;

    class CommandTimeoutRunnable implements Runnable {
        CommandTimeoutRunnable() {
        }

        public void run() {
            if (BleLockManager.this.mCmdCallback != null) {
                BleLockManager.this.mCmdCallback.onCommandTimeout();
            }
        }
    }

    class GattCallback extends BluetoothGattCallback {
        GattCallback() {
        }

        /**
         * newState 2 and 0 are the connected and disconnected states, as the log text shows.
         * Service discovery is posted 200 ms after connecting. A disconnect closes the gatt,
         * clears both flags and passes mInitiative to onDisconnected.
         */
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            if (newState == 2) {
                LogUtil.d("onConnectionStateChange STATE_CONNECTED");
                BleLockManager.this.mConnected = true;
                UiThreadHandler.postDelayed(new Runnable() {
                    public void run() {
                        LogUtil.d("gatt discoverServices: " + bluetoothGatt.discoverServices());
                    }
                }, 200);
            } else if (newState == 0) {
                LogUtil.d("onConnectionStateChange STATE_DISCONNECTED");
                BleLockManager.this.mBluetoothGatt.close();
                BleLockManager.this.mConnected = false;
                BleLockManager.this.mAuthenticated = false;
                if (BleLockManager.this.mCallback != null) {
                    BleLockManager.this.mCallback.onDisconnected(BleLockManager.this.mInitiative);
                }
            }
        }

        /**
         * Status 0 is GATT_SUCCESS. Services are cached before setTXNotify and getCharacteristic
         * run, because both search mCacheServices. The auth command is sent 200 ms later.
         */
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            if (status == 0) {
                LogUtil.d("onServicesDiscovered GATT_SUCCESS");
                BleLockManager.this.mCacheServices = bluetoothGatt.getServices();
                BleLockManager.this.setTXNotify();
                BleLockManager.this.writeCharacter = BleLockManager.this.getCharacteristic(BleLockManager.this.mLock.getServiceUuid(), BleLockManager.this.mLock.getWriteUuid());
                UiThreadHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (BleLockManager.this.writeCharacter == null) {
                            LogUtil.d("sendCommand character is null!");
                            if (BleLockManager.this.mCmdCallback != null) {
                                BleLockManager.this.mCmdCallback.onCommandFail(BleLockManager.this.mCurCmd, "sendCommand character is null! UUID: " + BleLockManager.this.mLock.getServiceUuid() + " " + BleLockManager.this.mLock.getWriteUuid() + "not found");
                            }
                            return;
                        }
                        // Bit 8 is PROPERTY_WRITE, which selects write type 2 (WRITE_TYPE_DEFAULT,
                        // acknowledged). Bit 4 is PROPERTY_WRITE_NO_RESPONSE, which selects write
                        // type 1 (WRITE_TYPE_NO_RESPONSE).
                        if ((BleLockManager.this.writeCharacter.getProperties() & 8) != 0) {
                            BleLockManager.this.writeCharacter.setWriteType(2);
                        } else if ((BleLockManager.this.writeCharacter.getProperties() & 4) != 0) {
                            BleLockManager.this.writeCharacter.setWriteType(1);
                        }
                        LogUtil.d("send Auth Cmd");
                        BleLockManager.this.sendCommand(BleLockManager.this.mAuthCmd);
                    }
                }, 200);
                return;
            }
            LogUtil.d("onServicesDiscovered received: " + status);
        }

        /**
         * Every finished write, whatever its status, posts the next packet with a fresh budget of
         * 3 attempts; this is what paces mSendQueue.
         */
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            LogUtil.d("onCharacteristicWrite received: " + bluetoothGattCharacteristic.getStringValue(0));
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    BleLockManager.this.doSendCommand(3);
                }
            });
        }

        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            LogUtil.d("onCharacteristicChanged received: " + bluetoothGattCharacteristic.getStringValue(0));
            BleLockManager.this.onLeDataReceived(bluetoothGatt.getDevice(), bluetoothGattCharacteristic);
        }

        /**
         * Successful reads are handled by the same path as notifications.
         */
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            LogUtil.d("onCharacteristicRead received: " + status);
            if (status == 0) {
                BleLockManager.this.onLeDataReceived(bluetoothGatt.getDevice(), bluetoothGattCharacteristic);
            }
        }
    }

    public interface Callback {
        void onAuthenticated();

        void onDisconnected(boolean initiative);
    }

    /**
     * Fields are assigned only when the lock is non-null.
     */
    public BleLockManager(BluetoothDevice bluetoothDevice, AbsBleLock absBleLock, BleCommand bleCommand, AbsBtLockController.BleCallback bleCallback, Callback callback) {
        if (absBleLock != null) {
            this.mLock = absBleLock;
            this.mDevice = bluetoothDevice;
            this.mCmdCallback = bleCallback;
            this.mAuthCmd = bleCommand;
            this.mCmdQueue = new LinkedList<>();
            this.mSendQueue = new LinkedList<>();
            this.mInitiative = false;
            this.mCallback = callback;
        }
    }

    /**
     * Connects without auto-connect, and only while not connected; the outcome arrives in
     * GattCallback. A null gatt is only logged.
     */
    public void connIfNeeded(Activity activity) {
        if (!this.mConnected && activity != null) {
            this.mBluetoothGatt = this.mDevice.connectGatt(activity, false, this.mGattCallback);
            if (this.mBluetoothGatt == null) {
                LogUtil.d("mBluetoothGatt == null");
            }
        }
    }

    /**
     * Ignores a null command or one with empty cmd text. Example: 30 encrypted bytes plus the
     * 2-byte tail make 32 bytes, queued as the packets [0,20) and [20,32). Packets are appended to
     * mSendQueue, so any left over from an earlier command are written first.
     */
    public void sendCommand(BleCommand bleCommand) {
        if (this.mLock != null && bleCommand != null && !TextUtils.isEmpty(bleCommand.cmd)) {
            this.mExecuting = true;
            // The timeout is armed before any write; checkCommandResponse removes it once the
            // reply is complete.
            UiThreadHandler.postOnceDelayed(this.mBleCommandTimeoutRun, sBleCommandTimeOut);
            this.mCurCmd = bleCommand;
            LogUtil.d("sendCommand :" + bleCommand.cmd);
            byte[] encrypt = AESEncrypt.encrypt(bleCommand.key, bleCommand.cmd);
            byte[] payload = new byte[encrypt.length + this.tail.length];
            System.arraycopy(encrypt, 0, payload, 0, encrypt.length);
            System.arraycopy(this.tail, 0, payload, encrypt.length, 2);
            // Split into packets of at most 20 bytes
            int min;
            for (int i = 0; i < payload.length - 1; i = min) {
                min = Math.min(i + 20, payload.length);
                this.mSendQueue.add(Arrays.copyOfRange(payload, i, min));
            }
            doSendCommand(3);
        }
    }

    /**
     * Writes the head packet. On success it is removed, so the next onCharacteristicWrite sends
     * the following one. A refused write is retried after 300 ms: starting at 3, the count drops
     * to 2, 1, then 0, which gives three attempts. After that the packet is dropped and the
     * command fails with "execute fail".
     */
    private void doSendCommand(int retryCount) {
        byte[] data = (byte[]) this.mSendQueue.peek();
        if (data != null) {
            // Looks the characteristic up on demand if discovery has not set it. If it is still
            // missing, only the head packet is dropped before the failure is reported.
            if (this.writeCharacter == null) {
                this.writeCharacter = getCharacteristic(this.mLock.getServiceUuid(), this.mLock.getWriteUuid());
                if (this.writeCharacter == null) {
                    this.mSendQueue.poll();
                    this.mExecuting = false;
                    if (this.mCmdCallback != null) {
                        this.mCmdCallback.onCommandFail(this.mCurCmd, "writeCharacter is null");
                        return;
                    }
                    return;
                }
            }
            this.writeCharacter.setValue(data);
            boolean written = this.mBluetoothGatt.writeCharacteristic(this.writeCharacter);
            LogUtil.d("write character: " + new String(data) + " result: " + written);
            if (!written) {
                retryCount--;
                if (retryCount > 0) {
                    final int nextRetryCount = retryCount;
                    UiThreadHandler.postDelayed(new Runnable() {
                        public void run() {
                            BleLockManager.this.doSendCommand(nextRetryCount);
                        }
                    }, 300);
                } else {
                    this.mSendQueue.poll();
                    this.mExecuting = false;
                    if (this.mCmdCallback != null) {
                        this.mCmdCallback.onCommandFail(this.mCurCmd, "execute fail");
                    }
                }
            } else {
                this.mSendQueue.poll();
            }
        }
    }

    /**
     * Turns on local notification delivery for the notify characteristic. When the lock names a
     * CCC descriptor, it also writes ENABLE_NOTIFICATION_VALUE to it so that the lock pushes its
     * responses.
     */
    private void setTXNotify() {
        if (this.mLock != null && this.mBluetoothGatt != null) {
            BluetoothGattCharacteristic characteristic = getCharacteristic(this.mLock.getServiceUuid(), this.mLock.getNotifyUuid());
            if (characteristic != null) {
                LogUtil.d("setTXNotify " + this.mBluetoothGatt.setCharacteristicNotification(characteristic, true));
                if (this.mLock.getCccUuid() != null) {
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(this.mLock.getCccUuid());
                    if (descriptor != null && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                        LogUtil.d("set ccc descriptor " + this.mBluetoothGatt.writeDescriptor(descriptor));
                        return;
                    }
                    return;
                }
                return;
            }
            LogUtil.d("setTXNotify character is null!");
        }
    }

    /**
     * Accepts data only from mDevice, on the notify characteristic, with a non-empty value and a
     * current command; each rejected case clears mExecuting. Reassembly runs on the UI thread
     * through a post of the captured bytes.
     */
    private void onLeDataReceived(BluetoothDevice bluetoothDevice, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if (this.mLock == null || bluetoothDevice == null) {
            LogUtil.d("device or mLock is null");
            this.mExecuting = false;
        } else if (bluetoothDevice.equals(this.mDevice)) {
            if (!this.mLock.getNotifyUuid().equals(bluetoothGattCharacteristic.getUuid())) {
                LogUtil.d("uuid not match " + bluetoothGattCharacteristic.getUuid() + ", " + this.mLock.getNotifyUuid());
                this.mExecuting = false;
                return;
            }
            final byte[] data = bluetoothGattCharacteristic.getValue();
            if (data != null) {
                if (data.length != 0) {
                    if (this.mCurCmd != null) {
                        UiThreadHandler.post(new Runnable() {
                            public void run() {
                                BleLockManager.this.checkCommandResponse(data, BleLockManager.this.mCurCmd.key);
                            }
                        });
                        return;
                    }
                    LogUtil.d("mCurCmd is null");
                    this.mExecuting = false;
                    return;
                }
            }
            LogUtil.d("data is null");
            this.mExecuting = false;
        } else {
            LogUtil.d("device not match");
            this.mExecuting = false;
        }
    }

    /**
     * Fragments are joined in buffer across calls. Example: fragments of 20 and 6 bytes ending in
     * CR LF make a 26-byte buffer, of which the first 24 bytes are decrypted. DOTALL lets "." span
     * line breaks, and find accepts a match anywhere in the text. With no regex or no callback,
     * neither success nor failure is reported, but the command still completes and the queue moves
     * on.
     */
    private void checkCommandResponse(byte[] data, String key) {
        this.buffer = AESEncrypt.combindByteArray(this.buffer, data);
        // A response is complete once it ends with "\r\n"
        if (this.buffer != null && new String(this.buffer).endsWith("\r\n")) {
            data = new byte[(this.buffer.length - 2)];
            System.arraycopy(this.buffer, 0, data, 0, data.length);
            this.mCurCmd.response = AESEncrypt.decrypt(key, data);
            LogUtil.d("onLeDataReceived valueStr: " + this.mCurCmd.response);
            if (!TextUtils.isEmpty(this.mCurCmd.regex) && this.mCmdCallback != null) {
                if (Pattern.compile(this.mCurCmd.regex, Pattern.DOTALL).matcher(this.mCurCmd.response).find()) {
                    this.mCmdCallback.onCommandSuccess(this.mCurCmd);
                    // mCallback is called directly here, and only for auth commands whose reply
                    // matched.
                    if (this.mCurCmd.isAuth) {
                        this.mAuthenticated = true;
                        this.mCallback.onAuthenticated();
                    }
                } else {
                    this.mCmdCallback.onCommandFail(this.mCurCmd, "reg fail");
                }
            }
            // The response is cleared after the callbacks run, so listeners must read it during
            // the callback.
            this.mCurCmd.response = "";
            this.buffer = null;
            UiThreadHandler.removeCallbacks(this.mBleCommandTimeoutRun);
            executeQueueCmd();
        }
    }

    /**
     * Requires both a live link and a completed authentication.
     */
    public boolean isConnected() {
        return this.mConnected && this.mAuthenticated;
    }

    /**
     * Marks the disconnect as local and closes the gatt; the command queues are left as they are.
     */
    public void release() {
        this.mInitiative = true;
        if (this.mBluetoothGatt != null) {
            this.mBluetoothGatt.close();
        }
        this.mConnected = false;
        this.mAuthenticated = false;
        this.mExecuting = false;
        UiThreadHandler.removeCallbacks(this.mBleCommandTimeoutRun);
    }

    /**
     * Appends the list. If a command is already running, executeQueueCmd picks these up after its
     * response is complete.
     */
    public void sendCommandList(List<BleCommand> list) {
        this.mCmdQueue.addAll(list);
        LogUtil.d("sendCommandList mExecuting=" + this.mExecuting);
        if (!this.mExecuting) {
            executeQueueCmd();
        }
    }

    /**
     * Takes the next command; an empty queue ends execution by clearing mExecuting.
     */
    private void executeQueueCmd() {
        LogUtil.d("executeQueueCmd size=" + this.mCmdQueue.size());
        BleCommand bleCommand = this.mCmdQueue.poll();
        if (bleCommand != null) {
            this.mCurCmd = bleCommand;
            sendCommand(this.mCurCmd);
            return;
        }
        this.mExecuting = false;
    }

    public void updateCallback(AbsBtLockController.BleCallback bleCallback) {
        this.mCmdCallback = bleCallback;
    }

    /**
     * Searches only the services cached by the last successful discovery, so it returns null
     * before discovery. The first service with a matching UUID wins.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        if (this.mBluetoothGatt == null) {
            return null;
        }
        BluetoothGattService bluetoothGattService = null;
        Iterator<BluetoothGattService> iterator;
        if (CollectionUtil.isEmpty(this.mCacheServices)) {
            return null;
        }
        iterator = this.mCacheServices.iterator();
        while (iterator.hasNext()) {
            BluetoothGattService candidate = iterator.next();
            if (candidate.getUuid().equals(serviceUuid)) {
                bluetoothGattService = candidate;
                break;
            }
        }
        return bluetoothGattService != null ? bluetoothGattService.getCharacteristic(characteristicUuid) : null;
    }
}
