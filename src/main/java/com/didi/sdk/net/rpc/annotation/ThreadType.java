/*
 * The two values TargetThread can name: the main thread or a worker thread.
 */
package com.didi.sdk.net.rpc.annotation;

public enum ThreadType {
    MAIN, WORKER
}
