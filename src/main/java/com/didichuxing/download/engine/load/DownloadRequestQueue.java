/*
 * Keeps in-flight range requests in two places. One is a list used for bookkeeping (cancel,
 * lookup, byte totals), guarded by synchronizing on the list. The other is a blocking queue that
 * the dispatcher threads take work from. start replaces any running dispatchers, and add registers
 * this queue with the request's delivery before enqueuing the request.
 */
package com.didichuxing.download.engine.load;

import android.content.Context;

import com.didichuxing.download.engine.db.DownloadDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The range requests waiting or running, and the worker threads that take them.
 */
public class DownloadRequestQueue {

    private final BlockingQueue<DownloadRequest> queue = new LinkedBlockingQueue<>();
    private final List<DownloadRequest> requests = new ArrayList<>();
    private final DownloadDispatcher[] dispatchers;
    private final HttpClient.HttpFactory factory;
    private final DownloadDao downloadDao;
    private final Context context;

    public DownloadRequestQueue(int threads, HttpClient.HttpFactory factory, DownloadDao downloadDao, Context context) {
        // At least one dispatcher is made, even when threads is zero or negative.
        this.dispatchers = new DownloadDispatcher[Math.max(1, threads)];
        this.factory = factory;
        this.downloadDao = downloadDao;
        this.context = context;
    }

    public void start() {
        // Quitting the old dispatchers first keeps a second start from leaving extra threads
        // working on the same queue.
        stop();
        for (int i = 0; i < dispatchers.length; i++) {
            dispatchers[i] = new DownloadDispatcher(queue, factory, i, downloadDao, context);
            // Daemon threads do not keep the process alive.
            dispatchers[i].setDaemon(true);
            dispatchers[i].start();
        }
    }

    public void stop() {
        for (int i = 0; i < dispatchers.length; i++) {
            if (dispatchers[i] != null) {
                dispatchers[i].quit();
                dispatchers[i] = null;
            }
        }
    }

    public void cancelAll() {
        synchronized (requests) {
            for (DownloadRequest request : requests) {
                // Each request is marked canceled so that a range already taken by a dispatcher
                // can see it. After that, both the list and the waiting queue are emptied.
                request.cancel();
            }
            requests.clear();
        }
        queue.clear();
    }

    public boolean contains(DownloadRequest request) {
        synchronized (requests) {
            for (DownloadRequest r : requests) {
                if (r.sameDownload(request)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void add(DownloadRequest request) {
        if (request.getDelivery() != null) {
            request.getDelivery().setDownloadRequestQueue(this);
        }
        synchronized (requests) {
            requests.add(request);
        }
        queue.add(request);
    }

    public void remove(DownloadRequest request) {
        synchronized (requests) {
            requests.remove(request);
        }
        queue.remove(request);
    }

    /** Bytes already written by the ranges still in the queue. */
    public long getCurrentDownloadSize() {
        long size = 0;
        synchronized (requests) {
            for (DownloadRequest r : requests) {
                if (r.getDownloadInfo() != null) {
                    // Requests without stored info add nothing.
                    size += r.getDownloadInfo().progress;
                }
            }
        }
        return size;
    }

    /** Total bytes of the ranges still in the queue. */
    public long getDownloadSize() {
        long size = 0;
        synchronized (requests) {
            for (DownloadRequest r : requests) {
                if (r.getDownloadInfo() != null) {
                    // Ranges are inclusive at both ends: start 0 and end 99 count as 100 bytes.
                    size += r.getDownloadInfo().end - r.getDownloadInfo().start + 1;
                }
            }
        }
        return size;
    }
}
