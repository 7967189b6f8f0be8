/*
 * Wraps one Handler bound to the main looper; the handler is created when the class is first
 * loaded, from whichever thread that happens on.
 */
package com.didi.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class UiThreadHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private UiThreadHandler() {
    }

    public static boolean post(Runnable r) {
        // False when the main looper is quitting and the runnable was not queued.
        return HANDLER.post(r);
    }

    public static boolean postDelayed(Runnable r, long delayMillis) {
        return HANDLER.postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        // Removes only pending posts of this same Runnable object, delayed ones included.
        HANDLER.removeCallbacks(r);
    }
}
