/*
 * Adds auth and client headers to each outgoing RPC request, then passes the rebuilt request down
 * the chain.
 */
package com.garvilix.delta.workbench.thanos.http;

import android.text.TextUtils;

import com.didichuxing.foundation.net.rpc.http.HttpRpcInterceptor;
import com.didichuxing.foundation.net.rpc.http.HttpRpcRequest;
import com.didichuxing.foundation.net.rpc.http.HttpRpcResponse;
import com.didichuxing.foundation.rpc.RpcInterceptor;
import com.garvilix.delta.workbench.login.LoginFacade;

import java.io.IOException;

public class AddHeaderInterceptor implements HttpRpcInterceptor {

    @Override
    public HttpRpcResponse intercept(RpcInterceptor.RpcChain<HttpRpcRequest, HttpRpcResponse> chain) throws IOException {
        HttpRpcRequest request = chain.getRequest();
        String ticket = request.getHeader("ticket");
        HttpRpcRequest.Builder builder = request.newBuilder();
        // A ticket the caller already set is kept. Otherwise the login token is added, or a single
        // space when there is no token, so the header is always present and never empty.
        if (TextUtils.isEmpty(ticket)) {
            String token = LoginFacade.getToken();
            String s = " ";
            if (!TextUtils.isEmpty(token)) {
                s = token;
            }
            builder.addHeader("ticket", s);
        }

        // Both headers are added to every request, whether or not a ticket was present.
        builder.addHeader("apiVersion", "2.3.6");
        builder.addHeader("apiName", "com.garvilix.delta.workbench");
        return chain.proceed(builder.build());
    }
}
