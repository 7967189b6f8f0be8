/*
 * Wraps Android BLE scanning behind a start/stop pair of runnables that the constructor builds
 * once. Below Lollipop it uses the legacy adapter scan, filtered by a service UUID. From Lollipop
 * on it uses BluetoothLeScanner, filtered by device name. Both paths send every scanned device and
 * every start failure to the same Callback, so callers see one interface at any API level.
 * startScan and stopScan do nothing if the runnables were never built, which happens on the legacy
 * path when the callback is null.
 */
package com.didi.common.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.didi.common.ble.util.CollectionUtil;
import com.didi.common.ble.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleLockScanner {

    /**
     * Built by one of the assemble methods and stays null when the legacy path gets a null
     * callback.
     */
    private Runnable mStartRun;

    /**
     * Each pair of runnables shares one callback instance, which is what lets the platform find
     * and cancel the scan that mStartRun started.
     */
    private Runnable mStopRun;

    /**
     * Only one lookup value is used: identifying as the name filter from Lollipop on, or
     * serviceUuid as the UUID filter below it.
     */
    public BleLockScanner(final String identifying, final UUID serviceUuid, final BluetoothAdapter bluetoothAdapter, final Callback callback) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            assembleScanRun(serviceUuid, bluetoothAdapter, callback);
        } else {
            assembleScanRun4LOLLIPOP(identifying, bluetoothAdapter, callback);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void assembleScanRun(final UUID serviceUuid, final BluetoothAdapter bluetoothAdapter, final Callback callback) {
        if (callback == null) {
            return;
        }
        // rssi and scanRecord are dropped, so the only filtering is the service UUID given to
        // startLeScan.
        final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                callback.onLeDeviceScanned(device);
            }
        };

        mStartRun = new Runnable() {
            @Override
            public void run() {
                if (bluetoothAdapter == null) {
                    return;
                }
                // A false return means the scan did not start and is reported as onLeScanFailed,
                // while a null adapter skips the scan without any callback.
                if (!bluetoothAdapter.startLeScan(new UUID[] { serviceUuid }, leScanCallback)) {
                    callback.onLeScanFailed();
                }
            }
        };

        mStopRun = new Runnable() {
            @Override
            public void run() {
                if (bluetoothAdapter == null) {
                    return;
                }
                // Must receive the same leScanCallback instance passed to startLeScan, or the
                // running scan keeps going.
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        };
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void assembleScanRun4LOLLIPOP(String identifying, final BluetoothAdapter bluetoothAdapter, final Callback callback) {
        // One filter on the advertised device name, so only devices whose name equals identifying
        // are reported.
        final List<ScanFilter> scanFilters = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setDeviceName(identifying);
        scanFilters.add(builder.build());

        ScanSettings.Builder builder2 = new ScanSettings.Builder();
        // Low-latency mode scans continuously for the quickest discovery, at a higher battery
        // cost.
        builder2.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        final ScanSettings settings = builder2.build();

        final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (result == null) {
                    return;
                }
                // Nothing is deduplicated here, so the callback can get the same device more than
                // once.
                callback.onLeDeviceScanned(result.getDevice());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // A null or empty batch is skipped, and each result in a non-empty batch is
                // forwarded one by one.
                if (CollectionUtil.isEmpty(results)) {
                    return;
                }
                for (ScanResult result : results) {
                    callback.onLeDeviceScanned(result.getDevice());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                // errorCode is discarded, so the callback only learns that the scan failed.
                callback.onLeScanFailed();
            }
        };

        mStartRun = new Runnable() {
            @Override
            public void run() {
                // getBluetoothLeScanner returns null while Bluetooth is off, so the scan is
                // skipped with a log entry and, unlike the legacy path, no failure callback fires.
                if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                    LogUtil.fi("scanner ---- > startDeviceScan");
                    bluetoothAdapter.getBluetoothLeScanner().startScan(scanFilters, settings, scanCallback);
                } else {
                    LogUtil.fi("scanner ---- > not startDeviceScan");
                }
            }
        };

        mStopRun = new Runnable() {
            @Override
            public void run() {
                if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                    LogUtil.fi("scanner ---- > stopDeviceScan");
                    bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                } else {
                    LogUtil.fi("scanner ---- > not stopDeviceScan");
                }
            }
        };
    }

    /**
     * Can be called again after stopScan, and it reuses the same filters and callback.
     */
    public void startScan() {
        if (mStartRun != null) {
            mStartRun.run();
        }
    }

    public void stopScan() {
        if (mStopRun != null) {
            mStopRun.run();
        }
    }

    public interface Callback {
        void onLeDeviceScanned(BluetoothDevice device);
        void onLeScanFailed();
    }
}
