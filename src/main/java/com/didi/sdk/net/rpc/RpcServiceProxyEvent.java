package com.didi.sdk.net.rpc;

/**
 * Tells a handler that the proxy of its service is made.
 */
public class RpcServiceProxyEvent {
    private final Object mProxy;
    private final Class<?> mServiceClass;

    public RpcServiceProxyEvent(Object proxy, Class<?> serviceClass) {
        mProxy = proxy;
        mServiceClass = serviceClass;
    }

    public Object getProxy() {
        return mProxy;
    }

    public Class<?> getServiceClass() {
        return mServiceClass;
    }
}
