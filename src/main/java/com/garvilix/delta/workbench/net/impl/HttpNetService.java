/*
 * Forwards sending and cancelling to the shared TheOneNetAdapter instance, adding no logic of its
 * own; getInstance obtains this class's own instance through SingletonHolder.
 */
package com.garvilix.delta.workbench.net.impl;

import com.didi.sdk.util.SingletonHolder;

public final class HttpNetService<T> {

    public static HttpNetService getInstance() {
        return SingletonHolder.getInstance(HttpNetService.class);
    }

    public Object sendRequest(final NetParam netParam, final IResponseListener<T> responseListener) {
        return TheOneNetAdapter.getInstance().sendRequest(netParam, responseListener);
    }

    public boolean cancel(final Object tag) {
        return TheOneNetAdapter.getInstance().cancel(tag);
    }

    public boolean cancelAll() {
        return TheOneNetAdapter.getInstance().cancelAll();
    }
}
