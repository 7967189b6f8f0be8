// Stand-in for the Weex engine (Thanos fork): one rendered page and the container facts the host attaches to it.
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

public class WXSDKInstance {
    private final String instanceId;
    private final Map<String, Object> containerInfo = new HashMap<>();

    public WXSDKInstance(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Map<String, Object> getContainerInfo() {
        return containerInfo;
    }
}
