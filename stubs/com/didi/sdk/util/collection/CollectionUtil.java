// Stand-in for the maker's collection helpers (com.didi.sdk.util.collection.CollectionUtil).
package com.didi.sdk.util.collection;

import java.util.Collection;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
