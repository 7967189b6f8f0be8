// Stand-in for the maker's BLE lock SDK (the lock is a host device): one lock make with its default GATT uuids.
package com.didi.common.ble.tbox;

import com.didi.common.ble.model.AbsBleLock;

public class YuanZhengBleLock extends AbsBleLock {
    private static final String BASE = "-0000-1000-8000-00805f9b34fb";

    public YuanZhengBleLock(String deviceId) {
        super(deviceId, "0000ffb0" + BASE, "0000ffb2" + BASE, "0000ffb1" + BASE);
    }
}
