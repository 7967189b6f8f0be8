/*
 * Hands out the single v1 work thread and a Handler on the main looper that is made on first use.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import android.os.Handler;
import android.os.Looper;

import com.didichuxing.bigdata.dp.locsdk.LocThread;

/**
 * The SDK's work thread and the main-thread handler.
 */
class ThreadDispatcher {
    private static final LocThread sWorkThread = new LocThread("locsdk-v1-work");
    private static volatile Handler sMainHandler;

    static LocThread getWorkThread() {
        // start runs on each call, so no caller has to start the thread before using its looper.
        sWorkThread.start();
        return sWorkThread;
    }

    static Handler getMainThread() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
