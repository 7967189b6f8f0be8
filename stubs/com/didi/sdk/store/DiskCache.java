// Stand-in for the maker's base SDK store: the entry BaseStore.load gives back.
package com.didi.sdk.store;

public final class DiskCache {
    private DiskCache() {
    }

    public static class DEntry {
        public byte[] data;
    }
}
