// Stand-in for the maker's debug panel SDK (DoKit, RPC variant): the "web door" that opens a typed url through the host's callback.
package com.didichuxing.doraemonkit.kit.webdoor;

import android.content.Context;

public final class WebDoorManager {

    public interface WebDoorCallback {
        void overrideUrlLoading(Context context, String url);
    }

    private static WebDoorCallback sCallback;

    private WebDoorManager() {
    }

    public static void setWebDoorCallback(WebDoorCallback callback) {
        sCallback = callback;
    }

    /** Opens a url through the host's callback; false when none is set. */
    public static boolean open(Context context, String url) {
        if (sCallback == null) {
            return false;
        }
        sCallback.overrideUrlLoading(context, url);
        return true;
    }
}
