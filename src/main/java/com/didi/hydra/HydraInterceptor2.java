/*
 * An RPC interceptor, registered as a service provider, that adds "Cityid", "Productid" and
 * "Minsys" headers to outgoing HTTP requests. It then stores the "Minsys" header of each response
 * back into HydraStore, so the next request sends the value the server last returned. A request
 * passes through unchanged when HydraStore reports that hydra is not allowed, or when the
 * request's host is on the Apollo blacklist.
 */
package com.didi.hydra;

import android.text.TextUtils;

import com.didichuxing.foundation.net.rpc.http.HttpRpcRequest;
import com.didichuxing.foundation.net.rpc.http.HttpRpcResponse;
import com.didichuxing.foundation.rpc.RpcInterceptor;
import com.didichuxing.foundation.spi.annotation.ServiceProvider;

import java.io.IOException;
import java.net.URL;
import java.util.List;

@ServiceProvider(RpcInterceptor.class)
public class HydraInterceptor2 implements RpcInterceptor<HttpRpcRequest, HttpRpcResponse> {
    private final String tag = "HydraInterceptor";

    @Override
    public HttpRpcResponse intercept(RpcChain<HttpRpcRequest, HttpRpcResponse> chain) throws IOException {

        HttpRpcResponse response;
        // Any exception from the chain or from header handling is rethrown wrapped in IOException,
        // the only checked type this method declares.
        try {
            if (!HydraStore.getHydraIsAllow()) {
                response = chain.proceed(chain.getRequest());
            } else if (isBlackUrl(chain.getRequest())) {
                response = chain.proceed(chain.getRequest());
            } else {
                HttpRpcRequest.Builder requestBuilder = chain.getRequest().newBuilder();
                HydraStore hydraStore = HydraStore.getInstance();
                String minSys;
                int selectBiz;
                // A failure here is only logged, and the request still goes out with whatever
                // headers were added before the failure. HydraStore returns 0 for an unknown city
                // or product, so those headers then carry "0".
                try {
                    minSys = hydraStore.getMinSys();
                    selectBiz = hydraStore.getSelectBiz();
                    requestBuilder.addHeader("Cityid", String.valueOf(hydraStore.getCityId()));
                    requestBuilder.addHeader("Productid", String.valueOf(selectBiz));
                    if (!TextUtils.isEmpty(minSys)) {
                        requestBuilder.addHeader("Minsys", minSys);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                response = chain.proceed(requestBuilder.build());
                // setMinSys ignores a null or empty value, so a response without the header keeps
                // the previously stored one.
                hydraStore.setMinSys(response.getHeader("Minsys"));
            }

        } catch (Exception e) {
            throw new IOException(e);
        }
        return response;
    }

    /**
     * Compares the URL's exact host with the list entries, so a subdomain does not match its
     * parent domain. A null request, a null URL, a malformed URL and a missing list all count as
     * not blacklisted.
     */
    private boolean isBlackUrl(HttpRpcRequest request) {
        try {
            if (request == null || request.getUrl() == null) {
                return false;
            }
            URL url = new URL(request.getUrl());
            List<String> blackList = HydraStore.getInstance().getBlackList();
            return blackList != null && blackList.contains(url.getHost());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
