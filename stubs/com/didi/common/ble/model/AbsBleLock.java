// Stand-in for the maker's BLE lock SDK (the lock is a host device): a lock: the name it advertises, its GATT uuids (each make's defaults,
// overridable) and the MAC address once found.
package com.didi.common.ble.model;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.util.UUID;

public abstract class AbsBleLock {
    private final String identifying;
    private UUID serviceUuid;
    private UUID writeUuid;
    private UUID notifyUuid;
    private UUID cccUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private String macAddress;

    protected AbsBleLock(String identifying, String service, String write, String notify) {
        this.identifying = identifying;
        this.serviceUuid = UUID.fromString(service);
        this.writeUuid = UUID.fromString(write);
        this.notifyUuid = UUID.fromString(notify);
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getWriteUuid() {
        return writeUuid;
    }

    public UUID getNotifyUuid() {
        return notifyUuid;
    }

    public UUID getCccUuid() {
        return cccUuid;
    }

    public void setServiceUuid(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            serviceUuid = UUID.fromString(uuid);
        }
    }

    public void setWriteUuid(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            writeUuid = UUID.fromString(uuid);
        }
    }

    public void setNotifyUuid(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            notifyUuid = UUID.fromString(uuid);
        }
    }

    public void setCccUuid(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            cccUuid = UUID.fromString(uuid);
        }
    }

    public String getScanIdentifying() {
        return identifying;
    }

    public boolean matchDevice(BluetoothDevice device) {
        return device != null && identifying != null && identifying.equals(device.getName());
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
