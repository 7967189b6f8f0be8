/*
 * Holds one shared RpcServiceFactory and builds RPC service proxies for a class and a base URL,
 * taken from Link or from a given host. init must run before any getter, because every getter uses
 * the factory that init sets.
 */
package com.garvilix.delta.workbench.thanos.net;

import android.content.Context;
import android.text.TextUtils;

import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.RpcServiceFactory;
import com.garvilix.delta.workbench.thanos.Link;

public class HttpRpcServiceHelper {


    private static RpcServiceFactory mFactory;


    public static void init(Context context) {
        // Uses the application context, so the static factory does not hold on to an activity.
        mFactory = new RpcServiceFactory(context.getApplicationContext());
        mFactory.getRpcClient("http");
    }

    public static <T extends RpcService> T getRpcService(Class<T> clazz) {
        return mFactory.newRpcService(clazz, Link.getFullUrl(""));
    }

    public static <T extends RpcService> T getRpcService(Class<T> clazz, String link) {
        return mFactory.newRpcService(clazz, Link.getFullUrl(link, ""));
    }

    public static <T extends RpcService> T getRpcServiceThanos(Class<T> clazz, String link) {
        return mFactory.newRpcService(clazz, Link.getHost() + link);
    }



    /**
     * 用于 thanos 接口，host 为空时使用默认 host
     */
    public static <T extends RpcService> T getRpcServiceThanos(Class<T> clazz, String host, String path) {
        // An empty host with path /a gives Link.getHost() followed by /a. The parts are joined
        // directly, so the separator must come from one side or the other.
        if(!TextUtils.isEmpty(host)){
            return mFactory.newRpcService(clazz, host + path);
        }
        return mFactory.newRpcService(clazz, Link.getHost() + path);
    }

}
