// Stand-in for the maker's BLE lock SDK (the lock is a host device): the lock makes.
package com.didi.common.ble.model;

public enum LockType {
    BAOJIA, SEG, THREAD, YUANZHENG
}
