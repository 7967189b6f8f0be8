// Stand-in for the maker's base SDK store: a key/value store kept in memory and persisted, one file per key,
// under the app's files directory.
package com.didi.sdk.store.util;

import java.nio.ByteBuffer;

public class ByteUtils {
    public static byte[] longToBytes(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    public static long bytesToLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }
}
