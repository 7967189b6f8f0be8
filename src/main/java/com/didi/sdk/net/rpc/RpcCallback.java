package com.didi.sdk.net.rpc;

/**
 * Result of an RPC call; subclasses override what they need and may call super.
 */
public class RpcCallback<T> {
    public void onSuccess(Object tag, T result) {
    }

    public void onFailure(Object tag, Throwable throwable) {
    }
}
