package com.didi.hydra;

import android.content.Context;

/**
 * What HydraStore asks the app for: whether the hydra headers are sent, the city and product ids, and the
 * context the minsys value is saved with.
 */
public interface HydraCallBack {
    int getCityId();

    boolean isAllow();

    Context getContext();

    int getSelectBiz();
}
