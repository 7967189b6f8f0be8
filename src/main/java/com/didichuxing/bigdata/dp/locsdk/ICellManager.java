package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;

import java.util.List;

public interface ICellManager {
    void init(Context context);

    void destroy();

    /**
     * True when the serving cell differs from the one seen at the last request.
     */
    boolean cgiNeedUpdate(boolean isHandleFence);

    void requestCgiLocationUpdate();

    void refresh();

    void reset();

    void refineCellT();

    List<Cgi> getDetectedCgiList();

    String getDeviceId();
}
