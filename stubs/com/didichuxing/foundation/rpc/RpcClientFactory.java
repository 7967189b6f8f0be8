// Stand-in for the maker's foundation RPC SDK: makes the client for some URL schemes (SPI type).
package com.didichuxing.foundation.rpc;

import android.content.Context;

public interface RpcClientFactory {
    String[] getSupportedSchemes();

    RpcClient<?, ?> newRpcClient(Context context);
}
