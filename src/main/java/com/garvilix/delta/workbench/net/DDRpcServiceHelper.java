/*
 * Holds one process-wide RpcServiceFactory built from the application context. init must run
 * before getRpcServiceFactory.
 */
package com.garvilix.delta.workbench.net;

import android.content.Context;

import com.didichuxing.foundation.rpc.RpcServiceFactory;

public class DDRpcServiceHelper {
    private static DDRpcServiceHelper ddRpcServiceHelper;

    private RpcServiceFactory rpcServiceFactory;

    private DDRpcServiceHelper(Context context) {
        rpcServiceFactory = new RpcServiceFactory(context);
    }

    /**
     * Only the first call builds the factory; later calls are ignored, even with a different
     * context.
     */
    public static void init(Context context) {
        if (ddRpcServiceHelper == null) {
            // Keeping the application context rather than the caller's context means the factory
            // does not hold on to an Activity.
            ddRpcServiceHelper = new DDRpcServiceHelper(context.getApplicationContext());
        }
    }

    private static DDRpcServiceHelper getInstance() {
        return ddRpcServiceHelper;
    }

    /**
     * Before init this dereferences a null instance and throws NullPointerException.
     */
    public static RpcServiceFactory getRpcServiceFactory() {
        return getInstance().rpcServiceFactory;
    }
}
