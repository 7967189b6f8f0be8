/*
 * Process-wide timer: the one shared instance measures time since it was created or last reset,
 * while each ElapsedTime, owned by its caller, records one step's start and cost. All readings
 * come from elapsedRealtime, which keeps counting through deep sleep and ignores wall-clock
 * changes.
 */
package com.didi.sdk.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Start-up timing: methodStart/methodEnd log how long a labelled step took; elapsedTime is the time
 * since the last reset.
 */
public final class LogTimer {

    private static final String TAG = "LogTimer";
    private static final LogTimer INSTANCE = new LogTimer();

    /**
     * Set when the class loads and INSTANCE is built, so elapsedTime before any reset counts from
     * then.
     */
    private long resetAt = SystemClock.elapsedRealtime();

    /**
     * One step being timed.
     */
    public static class ElapsedTime {
        long start;
        long cost;

        public long getCost() {
            return cost;
        }
    }

    private LogTimer() {
    }

    public static LogTimer get() {
        return INSTANCE;
    }

    public synchronized void reset() {
        resetAt = SystemClock.elapsedRealtime();
    }

    public synchronized long elapsedTime() {
        return SystemClock.elapsedRealtime() - resetAt;
    }

    public void methodStart(ElapsedTime time, String method) {
        time.start = SystemClock.elapsedRealtime();
    }

    /**
     * Must follow methodStart on the same object; an ElapsedTime that was never started has start
     * 0, so its cost would be the whole time since boot.
     */
    public void methodEnd(ElapsedTime time, String method) {
        time.cost = SystemClock.elapsedRealtime() - time.start;
        Log.d(TAG, method + " cost " + time.cost + " ms");
    }
}
