/*
 * Contract for a location source that starts and stops, answers one-shot locate requests through a
 * callback, and pushes fixes to a direct listener.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3;

import androidx.annotation.NonNull;

/**
 * A location source driven in rounds.
 */
interface ILocationStrategy {
    void start();

    void stop();

    void retrieveLocation(@NonNull LocConfessor.RetrieveLocationCallback callback);

    void updateLocListenInterval(long interval);

    void setDirectLocationListener(LocationUpdateInternalListener listener);

    void appyCurrentConfig(long interval);

    void updateListenersInfo(StringBuilder infoBuilder);
}
