// Stand-in for the maker's wireless-security SDK: signs every RPC, adding the signature of its URL query as
// the "wsgsig" header (none while the SDK is not set up).
package com.didi.security.wireless.adapter;

import android.net.Uri;

import com.didichuxing.foundation.net.rpc.http.HttpRpcRequest;
import com.didichuxing.foundation.net.rpc.http.HttpRpcResponse;
import com.didichuxing.foundation.rpc.RpcInterceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SignInterceptor implements RpcInterceptor<HttpRpcRequest, HttpRpcResponse> {

    @Override
    public HttpRpcResponse intercept(RpcChain<HttpRpcRequest, HttpRpcResponse> chain) throws IOException {
        HttpRpcRequest request = chain.getRequest();
        Uri uri = Uri.parse(request.getUrl());
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        String sign = SecurityWrapper.doSign(params);
        if ("sig_err".equals(sign)) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().addHeader("wsgsig", sign).build());
    }
}
