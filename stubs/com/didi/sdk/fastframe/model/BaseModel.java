// Stand-in for the maker's fast-frame MVP kit: a model's base, giving its context and RpcService proxies of the
// foundation RPC.
package com.didi.sdk.fastframe.model;

import android.content.Context;

import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.RpcServiceFactory;

public class BaseModel {
    private final Context mContext;

    public BaseModel(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return mContext;
    }

    protected <T extends RpcService> T getService(Class<T> service, String url) {
        return new RpcServiceFactory(mContext).newRpcService(service, url);
    }
}
