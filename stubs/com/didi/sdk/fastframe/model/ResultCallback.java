// Stand-in for the maker's fast-frame MVP kit: the result callback of a model call, an RpcService callback of
// the foundation RPC whose onSuccess/onFailure hand on to success/failure.
package com.didi.sdk.fastframe.model;

import com.didichuxing.foundation.rpc.RpcService;

import java.io.IOException;

public abstract class ResultCallback<T> implements RpcService.Callback<T> {

    public abstract void success(T result);

    public abstract void failure(IOException e);

    @Override
    public void onSuccess(T result) {
        success(result);
    }

    @Override
    public void onFailure(IOException e) {
        failure(e);
    }
}
