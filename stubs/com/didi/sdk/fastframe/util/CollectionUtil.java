// Stand-in for the maker's fast-frame MVP kit: collection helpers.
package com.didi.sdk.fastframe.util;

import java.util.Collection;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
