// Stand-in for the maker's foundation RPC SDK: one call, run now (execute) or on a worker thread (enqueue).
package com.didichuxing.foundation.rpc;

import java.io.IOException;

public interface Rpc<Q, S> {
    S execute() throws IOException;

    /** Runs the call on a worker thread; the callback is called on that thread. */
    void enqueue(Callback<Q, S> callback);

    interface Callback<Q, S> {
        void onSuccess(S response);

        void onFailure(Q request, IOException e);
    }
}
