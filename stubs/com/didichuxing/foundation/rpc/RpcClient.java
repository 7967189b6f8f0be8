// Stand-in for the maker's foundation RPC SDK: a client: its interceptor chain and the transport behind it.
package com.didichuxing.foundation.rpc;

public abstract class RpcClient<Q, S> {

    /** A builder of a client like this one (same interceptors), to which more may be added. */
    public abstract Builder<Q, S> newBuilder();

    public abstract Rpc<Q, S> newRpc(Q request);

    /** Cancels the calls under way whose request carries the tag. */
    public abstract void cancel(Object tag);

    public interface Builder<Q, S> {
        Builder<Q, S> addInterceptor(RpcInterceptor<Q, S> interceptor);

        RpcClient<Q, S> build();
    }
}
