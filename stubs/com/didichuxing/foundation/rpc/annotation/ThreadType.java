// Stand-in for the maker's foundation RPC SDK: the thread a result is handed on.
package com.didichuxing.foundation.rpc.annotation;

public enum ThreadType {
    MAIN,
    WORKER
}
