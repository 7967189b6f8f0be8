/*
 * Supplies the push channel's connection settings to the SDK through service-provider lookup: the
 * host is chosen by the test-mode flag, and the app id, role and port are fixed values.
 */
package com.didi.nimble;

import com.didi.sdk.push.dpush.DiDiPushDataGenerator;
import com.didichuxing.foundation.spi.annotation.ServiceProvider;
import com.garvilix.delta.workbench.EnvSet;

@ServiceProvider({DiDiPushDataGenerator.class})
public class DiDiPushDataGeneratorImpl implements DiDiPushDataGenerator {

    // 通道服务地址
    public String getIP() {
        // Only test mode gets the numeric address; every other case returns the hostname.
        if (EnvSet.getInstance().isTestMode()) {
            return "10.96.84.78";
        } else {
            return "push.example";
        }
    }

    // appId
    public String getAppId() {
        return "YOUR_PUSH_APP_ID";
    }

    // 角色
    public Integer getPushRole() {
        return 11;
    }

    // 通道服务端口号
    public int getPort() {
        return 25269;
    }
}
