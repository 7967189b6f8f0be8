// Stand-in for the Weex engine (Thanos fork): the live page instances by id.
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

public final class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final Map<String, WXSDKInstance> instances = new HashMap<>();

    private WXSDKManager() {
    }

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(WXSDKInstance instance) {
        instances.put(instance.getInstanceId(), instance);
    }

    public synchronized WXSDKInstance getSDKInstance(String id) {
        return instances.get(id);
    }
}
