/*
 * A source that is started, stopped, asked for one location per round through a callback, given a
 * listen interval, and able to append its listeners' description.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import androidx.annotation.NonNull;

/**
 * A location source driven in rounds.
 */
interface ILocationStrategy {
    void setInternalLocationListener(LocationUpdateInternalListener listener);

    void start();

    void stop();

    void retrieveLocation(@NonNull LocConfessor.RetrieveLocationCallback callback);

    void updateLocListenInterval(long interval);

    void updateListenersInfo(StringBuilder infoBuilder);
}
