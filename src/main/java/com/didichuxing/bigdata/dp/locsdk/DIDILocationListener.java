/*
 * Callback for fixes, failed locate rounds with their ErrInfo, and named status updates.
 */
package com.didichuxing.bigdata.dp.locsdk;

public interface DIDILocationListener {
    void onLocationChanged(DIDILocation location);

    void onLocationError(int errType, ErrInfo errInfo);

    void onStatusUpdate(String name, int status, String desc);
}
