/*
 * Process-wide registry that forwards each provider status change, by provider name and code, to
 * every receiver registered at that moment.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands provider status changes (512 no permission, 768 available, 1024 unavailable) to the
 * registered receivers.
 */
class StatusBroadcastManager {
    interface StatusReceiver {
        void onStatus(String name, int status);
    }

    private static final StatusBroadcastManager INSTANCE = new StatusBroadcastManager();
    /**
     * Copy-on-write, so a receiver may register or unregister from inside onStatus while
     * broadcastStatus iterates its snapshot.
     */
    private final List<StatusReceiver> mReceivers = new CopyOnWriteArrayList<>();

    static StatusBroadcastManager getInstance() {
        return INSTANCE;
    }

    void register(StatusReceiver receiver) {
        // Registering the same receiver twice keeps one entry, so it is told each status once.
        if (!mReceivers.contains(receiver)) {
            mReceivers.add(receiver);
        }
    }

    void unregister(StatusReceiver receiver) {
        mReceivers.remove(receiver);
    }

    void broadcastStatus(String name, int status) {
        for (StatusReceiver r : mReceivers) {
            r.onStatus(name, status);
        }
    }
}
