package com.garvilix.delta.workbench.net.impl;

/**
 * Transport contract: the object sendRequest returns is the tag to pass to cancel later.
 */
interface IComNetFacade<T> {

    /**
     * 网络请求
     *
     * @param netParam
     * @param iResponseListener
     */

    Object sendRequest(final NetParam netParam, final IResponseListener<T> iResponseListener);

    /**
     * 根据tag取消网络请求
     *
     * @param tag
     * @return
     */
    boolean cancel(final Object tag);

    /**
     * 取消全部网络请求
     *
     * @return
     */
    boolean cancelAll();
}
