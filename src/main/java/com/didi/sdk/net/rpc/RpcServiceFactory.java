package com.didi.sdk.net.rpc;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

/**
 * Makes RPC services: a proxy of the service interface whose calls go out over HTTP to the given URL.
 * Properties "rpc.http.connection.timeout", "rpc.http.read.timeout" and "rpc.http.write.timeout" (ms) set the
 * timeouts; every other property is sent as a request header.
 */
public class RpcServiceFactory {
    private final Context mContext;

    public RpcServiceFactory(Context context) {
        mContext = context;
    }

    public <T extends RpcService> T newRpcService(Class<T> service, String url) {
        return newRpcService(service, url, Collections.<String, String>emptyMap());
    }

    @SuppressWarnings("unchecked")
    public <T extends RpcService> T newRpcService(Class<T> service, String url, Map<String, String> properties) {
        HttpRpcServiceInvocationHandler handler = new HttpRpcServiceInvocationHandler(mContext, url, properties);
        T proxy = (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, handler);
        handler.onReady(new RpcServiceProxyEvent(proxy, service));
        return proxy;
    }
}
