// Stand-in for the maker's BLE lock SDK (the lock is a host device): collection helper.
package com.didi.common.ble.util;

import java.util.Collection;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
