// Stand-in for the maker's BLE lock SDK (the lock is a host device): one lock make with its default GATT uuids.
package com.didi.common.ble.tbox;

import com.didi.common.ble.model.AbsBleLock;

public class SegBleLock extends AbsBleLock {
    private static final String BASE = "-0000-1000-8000-00805f9b34fb";

    public SegBleLock(String deviceId) {
        super(deviceId, "0000ffe0" + BASE, "0000ffe1" + BASE, "0000ffe1" + BASE);
    }
}
