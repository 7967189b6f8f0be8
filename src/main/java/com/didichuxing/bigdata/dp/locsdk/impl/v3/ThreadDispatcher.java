package com.didichuxing.bigdata.dp.locsdk.impl.v3;

import com.didichuxing.bigdata.dp.locsdk.LocThread;

/**
 * The SDK's work thread and the statistics thread.
 */
public class ThreadDispatcher {
    private static final LocThread sWorkThread = new LocThread("locsdk-v3-work");
    private static final LocThread sStatThread = new LocThread("locsdk-v3-stat");

    public static LocThread getWorkThread() {
        sWorkThread.start();
        return sWorkThread;
    }

    /** Not started until someone starts it (or posts to it). */
    public static LocThread getStatThread() {
        return sStatThread;
    }
}
