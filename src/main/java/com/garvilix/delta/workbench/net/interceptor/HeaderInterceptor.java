/*
 * Adds the shared headers to each outgoing HTTP RPC request before passing it down the chain: a
 * ticket and an sso-ticket taken from the login state when they are present, plus a fixed bizId.
 */
package com.garvilix.delta.workbench.net.interceptor;

import android.text.TextUtils;

import com.didichuxing.foundation.net.rpc.http.HttpRpcRequest;
import com.didichuxing.foundation.net.rpc.http.HttpRpcResponse;
import com.didichuxing.foundation.rpc.RpcInterceptor;
import com.didichuxing.foundation.spi.annotation.ServiceProvider;
import com.garvilix.delta.workbench.login.LoginFacade;

import java.io.IOException;

/**
 * 统一 header 的拦截器，增加 token、ssoToken 和 bizId
 * 所有 header 外都务必添加在此处，以便于统一排查
 */
@ServiceProvider(RpcInterceptor.class)
public class HeaderInterceptor implements RpcInterceptor<HttpRpcRequest, HttpRpcResponse> {
    @Override
    public HttpRpcResponse intercept(RpcChain<HttpRpcRequest, HttpRpcResponse> chain) throws IOException {
        try {
            HttpRpcRequest request = chain.getRequest();
            HttpRpcRequest.Builder builder = request.newBuilder();
            // A null or empty token, as before login, adds no header, so no blank ticket is sent.
            if (!TextUtils.isEmpty(LoginFacade.getToken())) {
                builder.addHeader("ticket", LoginFacade.getToken());
            }
            if (!TextUtils.isEmpty(LoginFacade.getSSOToken())) {
                builder.addHeader("sso-ticket", LoginFacade.getSSOToken());
            }
            // bizId is added on every request, whether or not the user is logged in.
            builder.addHeader("bizId", "7");

            return chain.proceed(builder.build());
        } catch (Exception e) {
            // Any failure, including one thrown by proceed, is wrapped in IOException, the only
            // checked type intercept may throw.
            throw new IOException(e);
        }
    }
}
