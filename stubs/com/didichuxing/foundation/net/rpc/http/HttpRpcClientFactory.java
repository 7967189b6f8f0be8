// Stand-in for the maker's foundation net SDK: makes the "http"/"https" client, whose chain starts with the
// RpcInterceptors the app's SPI registers, in their order (SPI RpcClientFactory).
package com.didichuxing.foundation.net.rpc.http;

import android.content.Context;

import com.didichuxing.foundation.rpc.RpcClient;
import com.didichuxing.foundation.rpc.RpcClientFactory;
import com.didichuxing.foundation.rpc.RpcInterceptor;
import com.didichuxing.foundation.rpc.RpcServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class HttpRpcClientFactory implements RpcClientFactory {

    @Override
    public String[] getSupportedSchemes() {
        return new String[]{"http", "https"};
    }

    @Override
    @SuppressWarnings("unchecked")
    public RpcClient<HttpRpcRequest, HttpRpcResponse> newRpcClient(Context context) {
        List<RpcInterceptor<HttpRpcRequest, HttpRpcResponse>> interceptors = new ArrayList<>();
        for (RpcInterceptor<?, ?> interceptor : RpcServiceFactory.providers(RpcInterceptor.class)) {
            interceptors.add((RpcInterceptor<HttpRpcRequest, HttpRpcResponse>) interceptor);
        }
        return new HttpRpcClient(interceptors);
    }
}
