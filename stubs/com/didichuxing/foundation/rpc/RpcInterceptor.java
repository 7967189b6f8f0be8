// Stand-in for the maker's foundation RPC SDK: one link of a client's interceptor chain.
package com.didichuxing.foundation.rpc;

import java.io.IOException;

public interface RpcInterceptor<Q, S> {
    S intercept(RpcChain<Q, S> chain) throws IOException;

    interface RpcChain<Q, S> {
        Q getRequest();

        /** Hands the request to the next interceptor (the last one sends it) and returns its response. */
        S proceed(Q request) throws IOException;
    }
}
