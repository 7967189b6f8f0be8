// Stand-in for the maker's foundation RPC SDK: marker of the app's service interfaces, and their result callback.
package com.didichuxing.foundation.rpc;

import java.io.IOException;

public interface RpcService {
    interface Callback<T> {
        void onSuccess(T result);

        void onFailure(IOException e);
    }
}
