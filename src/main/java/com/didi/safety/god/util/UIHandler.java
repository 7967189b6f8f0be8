/*
 * Holds one main-looper Handler, created at class load, so runnables posted from any thread run on
 * the main thread.
 */
package com.didi.safety.god.util;

import android.os.Handler;
import android.os.Looper;

public class UIHandler {

    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return sHandler;
    }

    /**
     * The delay comes first and is in milliseconds.
     */
    public static void postDelayed(long delay, Runnable run) {
        sHandler.postDelayed(run, delay);
    }

    public static void post(Runnable r) {
        sHandler.post(r);
    }

    public static void removeCallbacks(Runnable r) {
        sHandler.removeCallbacks(r);
    }
}
