/*
 * Collects the callbacks of every range request that downloads one file and forwards them to that
 * request's listener, posting each call to a main-looper Handler. All ranges of a file share one
 * instance. The volatile canceled and failed flags make cancel and fail reach the listener at most
 * once. The counter in count shows when the last range has finished. notifyProgress reads totals
 * from the queue set by setDownloadRequestQueue, so the queue must be set before any progress is
 * reported.
 */
package com.didichuxing.download.engine.load;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadDelivery {

    private volatile boolean canceled;
    private volatile boolean failed;
    private Handler handler = new Handler(Looper.getMainLooper());
    private DownloadFileListener listener;
    private Executor executor;
    private int threadSize;
    private DownloadRequest request;
    private DownloadRequestQueue queue;
    private AtomicInteger count = new AtomicInteger();
    private long lastTime;

    private DownloadFileProvider fileProvider;

    DownloadDelivery(DownloadRequest request, int threadSize, DownloadFileProvider fileProvider) {
        listener = request.getListener();
        this.request = request;
        this.threadSize = threadSize;
        this.fileProvider = fileProvider;
        // Runs each listener call on the main thread by posting it to handler; the callers are
        // download worker threads.
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    void setDownloadRequestQueue(DownloadRequestQueue requestQueue) {
        queue = requestQueue;
    }


    void notifyProgress() {
        if (canceled || failed) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        // Throttles progress: a call within getProgressInterval milliseconds of the last accepted
        // one is dropped, e.g. with an interval of 500, a call 300 ms after the last is ignored.
        if ((nowTime - lastTime) < request.getProgressInterval()) {
            return;
        }
        lastTime = nowTime;
        synchronized (this) {
            long count = queue.getCurrentDownloadSize();
            long all = queue.getDownloadSize();
            if (request != null) {
                onProgress(count, all);
            }
        }
    }

    private void onProgress(final long progress, final long countSize) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress, countSize);
            }
        });
    }

    void onCancel() {
        // The check and the set happen under the lock, so when several ranges cancel at once only
        // the first posts onCancel.
        synchronized (this) {
            if (canceled) {
                return;
            }
            canceled = true;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    /**
     * 处理网络失败的逻辑
     */
    void onFail(final DownloadRequest downloadRequest, final Throwable throwable, final int status) {
        remove(downloadRequest);
        synchronized (this) {
            if (failed) {
                return;
            }
            failed = true;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onFail(throwable, status);
            }
        });

    }

    /**
     * 移除任务
     */
    void remove(DownloadRequest downloadRequest) {
        if (queue != null) {
            queue.remove(downloadRequest);
        }
    }

    void onComplete(final DownloadRequest downloadRequest) {
        remove(downloadRequest);
        // Each finished range bumps the shared counter. With threadSize 3 the posted tasks see 1,
        // 2 and 3, and only the one seeing 3 asks fileProvider to rename by md5 and reports the
        // returned file.
        final int finished = count.incrementAndGet();
        onProgress(100, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (finished == threadSize) {
                    try {
                        listener.onComplete(fileProvider.rename(downloadRequest.getMd5()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onFail(e, DownloadFileListener.CREATE_FILE_FAIL);
                    }
                }
            }
        });

    }
}
