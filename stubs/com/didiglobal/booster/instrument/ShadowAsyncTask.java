// Stand-in for the AsyncTask instrument of the Booster build tool: makes AsyncTask's default executor the
// parallel pool (android.os.AsyncTask.setDefaultExecutor is hidden API, reached by reflection).
package com.didiglobal.booster.instrument;

import android.os.AsyncTask;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public final class ShadowAsyncTask {

    private static volatile boolean optimized;

    private ShadowAsyncTask() {
    }

    public static void optimizeAsyncTaskExecutor() {
        try {
            Method m = AsyncTask.class.getDeclaredMethod("setDefaultExecutor", Executor.class);
            m.setAccessible(true);
            m.invoke(null, AsyncTask.THREAD_POOL_EXECUTOR);
            optimized = true;
        } catch (Throwable ignored) {
            optimized = false;
        }
    }

    public static boolean isOptimized() {
        return optimized;
    }
}
