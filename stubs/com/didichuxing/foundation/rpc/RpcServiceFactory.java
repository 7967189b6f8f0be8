// Stand-in for the maker's foundation RPC SDK: gives the client of a scheme (one per scheme in the process,
// made by the RpcClientFactory the app's SPI registers) and proxies of the app's RpcService interfaces.
package com.didichuxing.foundation.rpc;

import android.content.Context;

import com.didichuxing.foundation.net.rpc.http.HttpRpcServiceInvocationHandler;
import com.didichuxing.foundation.spi.ServiceLoader;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RpcServiceFactory {
    private static final Map<String, RpcClient<?, ?>> CLIENTS = new HashMap<>();

    private final Context mContext;

    public RpcServiceFactory(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @SuppressWarnings("unchecked")
    public <Q, S> RpcClient<Q, S> getRpcClient(String scheme) {
        synchronized (CLIENTS) {
            RpcClient<?, ?> client = CLIENTS.get(scheme);
            if (client == null) {
                for (RpcClientFactory factory : providers(RpcClientFactory.class)) {
                    if (Arrays.asList(factory.getSupportedSchemes()).contains(scheme)) {
                        client = factory.newRpcClient(mContext);
                        CLIENTS.put(scheme, client);
                        break;
                    }
                }
            }
            if (client == null) {
                throw new IllegalArgumentException("no rpc client for scheme " + scheme);
            }
            return (RpcClient<Q, S>) client;
        }
    }

    /** A proxy of the service whose methods call url (its scheme picks the client). */
    @SuppressWarnings("unchecked")
    public <T extends RpcService> T newRpcService(Class<T> service, String url) {
        String scheme = url.substring(0, Math.max(0, url.indexOf(':')));
        HttpRpcServiceInvocationHandler handler = new HttpRpcServiceInvocationHandler(this.<Object, Object>getRpcClient(scheme), service, url);
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, handler);
    }

    /** The providers the app's SPI (its generated ServiceRegistry) gives for the service, in registration order. */
    public static <S> List<S> providers(Class<S> service) {
        List<S> result = new ArrayList<>();
        for (S provider : ServiceLoader.load(service)) {
            result.add(provider);
        }
        return result;
    }
}
