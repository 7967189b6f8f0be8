// Stand-in for the maker's foundation net SDK: the HTTP client. A call runs the interceptors in order, then
// sends the request with okhttp (hosts mapped by stubserver.HostRouting go to the local stand-in servers) and
// reports the exchange to NetEngine's statistical callbacks.
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.rpc.Rpc;
import com.didichuxing.foundation.rpc.RpcClient;
import com.didichuxing.foundation.rpc.RpcInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import didinet.NetEngine;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.HostRouting;

public class HttpRpcClient extends RpcClient<HttpRpcRequest, HttpRpcResponse> {
    private static final OkHttpClient OK_HTTP = new OkHttpClient.Builder()
            .addInterceptor(HostRouting.interceptor())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "HttpRpc");
        thread.setDaemon(true);
        return thread;
    });

    private static final Set<Call> CALLS = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private final List<RpcInterceptor<HttpRpcRequest, HttpRpcResponse>> mInterceptors;

    HttpRpcClient(List<RpcInterceptor<HttpRpcRequest, HttpRpcResponse>> interceptors) {
        mInterceptors = Collections.unmodifiableList(new ArrayList<>(interceptors));
    }

    public List<RpcInterceptor<HttpRpcRequest, HttpRpcResponse>> getInterceptors() {
        return mInterceptors;
    }

    @Override
    public RpcClient.Builder<HttpRpcRequest, HttpRpcResponse> newBuilder() {
        final List<RpcInterceptor<HttpRpcRequest, HttpRpcResponse>> interceptors = new ArrayList<>(mInterceptors);
        return new RpcClient.Builder<HttpRpcRequest, HttpRpcResponse>() {
            @Override
            public RpcClient.Builder<HttpRpcRequest, HttpRpcResponse> addInterceptor(RpcInterceptor<HttpRpcRequest, HttpRpcResponse> interceptor) {
                interceptors.add(interceptor);
                return this;
            }

            @Override
            public RpcClient<HttpRpcRequest, HttpRpcResponse> build() {
                return new HttpRpcClient(interceptors);
            }
        };
    }

    @Override
    public Rpc<HttpRpcRequest, HttpRpcResponse> newRpc(final HttpRpcRequest request) {
        return new Rpc<HttpRpcRequest, HttpRpcResponse>() {
            @Override
            public HttpRpcResponse execute() throws IOException {
                return new Chain(0, request).proceed(request);
            }

            @Override
            public void enqueue(final Callback<HttpRpcRequest, HttpRpcResponse> callback) {
                EXECUTOR.execute(() -> {
                    HttpRpcResponse response;
                    try {
                        response = execute();
                    } catch (IOException e) {
                        callback.onFailure(request, e);
                        return;
                    } catch (RuntimeException e) {
                        callback.onFailure(request, new IOException(e));
                        return;
                    }
                    callback.onSuccess(response);
                });
            }
        };
    }

    @Override
    public void cancel(Object tag) {
        for (Call call : CALLS) {
            if (tag.equals(call.request().tag(Object.class))) {
                call.cancel();
            }
        }
    }

    private final class Chain implements RpcInterceptor.RpcChain<HttpRpcRequest, HttpRpcResponse> {
        private final int mIndex;
        private final HttpRpcRequest mRequest;

        Chain(int index, HttpRpcRequest request) {
            mIndex = index;
            mRequest = request;
        }

        @Override
        public HttpRpcRequest getRequest() {
            return mRequest;
        }

        @Override
        public HttpRpcResponse proceed(HttpRpcRequest request) throws IOException {
            if (mIndex < mInterceptors.size()) {
                return mInterceptors.get(mIndex).intercept(new Chain(mIndex + 1, request));
            }
            return send(request);
        }
    }

    private static HttpRpcResponse send(HttpRpcRequest request) throws IOException {
        Request okRequest = new HttpClientConverter().convert(request);
        Call call = OK_HTTP.newCall(okRequest);
        CALLS.add(call);
        long start = System.currentTimeMillis();
        try (Response response = call.execute()) {
            HttpRpcResponse result = new InterceptorConverter(request).convert(response);
            NetEngine.getInstance().onTransaction(okRequest, result.getStatus(), System.currentTimeMillis() - start);
            return result;
        } catch (IOException e) {
            NetEngine.getInstance().onTransaction(okRequest, -1, System.currentTimeMillis() - start);
            throw e;
        } finally {
            CALLS.remove(call);
        }
    }
}
