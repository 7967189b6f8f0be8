// Stand-in for the executor instrument of the Booster build tool: a single worker thread that ends when idle.
package com.didiglobal.booster.instrument;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ShadowExecutors {

    private ShadowExecutors() {
    }

    public static ExecutorService newOptimizedSingleThreadExecutor(final String name) {
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, name));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
