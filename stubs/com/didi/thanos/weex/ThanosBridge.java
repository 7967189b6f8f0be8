// Stand-in for the maker's Thanos (Weex) page engine: tells whether a url is a page of the engine (thanos scheme or _thanos=1 query).
package com.didi.thanos.weex;

import android.net.Uri;

public final class ThanosBridge {

    private ThanosBridge() {
    }

    public static boolean checkValid(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "thanos".equalsIgnoreCase(uri.getScheme()) || "1".equals(uri.getQueryParameter("_thanos"));
    }
}
