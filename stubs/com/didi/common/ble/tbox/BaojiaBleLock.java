// Stand-in for the maker's BLE lock SDK (the lock is a host device): one lock make with its default GATT uuids.
package com.didi.common.ble.tbox;

import com.didi.common.ble.model.AbsBleLock;

public class BaojiaBleLock extends AbsBleLock {
    private static final String BASE = "-0000-1000-8000-00805f9b34fb";

    public BaojiaBleLock(String deviceId) {
        super(deviceId, "0000fee0" + BASE, "0000fee1" + BASE, "0000fee2" + BASE);
    }
}
