package com.didi.sdk.net.rpc;

import java.lang.reflect.InvocationHandler;

/**
 * Carries out the calls of an RPC service proxy.
 */
public interface RpcServiceInvocationHandler extends InvocationHandler {
    String[] getSupportedSchemes();

    @Deprecated
    String getScheme();

    void onReady(RpcServiceProxyEvent event);
}
