/*
 * Contract for a location strategy: start and stop it, fetch a location asynchronously through a
 * callback, attach a direct listener, append listener status text, and change locate mode or
 * listen interval.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import androidx.annotation.NonNull;

import com.didichuxing.bigdata.dp.locsdk.Config;

interface ILocationStrategy {

    void start();

    void retrieveLocation(@NonNull LocConfessor.RetrieveLocationCallback callback);

    void setDirectLocationListener(LocationUpdateInternalListener locationListener);

    void updateListenersInfo(StringBuilder statusStringBuilder);

    void updateLocateMode(Config.LocateMode locMode);

    void updateLocListenInterval(long updateLocListenInterval);

    void stop();

}
