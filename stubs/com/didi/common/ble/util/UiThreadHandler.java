// Stand-in for the maker's BLE lock SDK (the lock is a host device): main-thread posting; postOnceDelayed replaces an earlier post of the same runnable.
package com.didi.common.ble.util;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private UiThreadHandler() {
    }

    public static void post(Runnable r) {
        HANDLER.post(r);
    }

    public static void postDelayed(Runnable r, long delay) {
        HANDLER.postDelayed(r, delay);
    }

    public static void postOnceDelayed(Runnable r, long delay) {
        HANDLER.removeCallbacks(r);
        HANDLER.postDelayed(r, delay);
    }

    public static void removeCallbacks(Runnable r) {
        HANDLER.removeCallbacks(r);
    }
}
