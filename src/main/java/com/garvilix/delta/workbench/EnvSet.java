/*
 * Singleton that keeps the chosen server mode (1 online, 2 sandbox, 3 test, 4 dev) in the
 * "wb_env_config" preferences.
 */
package com.garvilix.delta.workbench;

import com.didi.sdk.util.SingletonHolder;
import com.garvilix.delta.workbench.storage.BasePreferences;

public class EnvSet {

    public static final int SERVER_MODE_ONLINE = 1;

    public static final int SERVER_MODE_SANDBOX = 2;

    public static final int SERVER_MODE_TEST = 3;

    public static final int SERVER_MODE_DEV = 4;

    /**
     * The anonymous subclass only supplies the preferences name; every read and write of the mode
     * goes through it.
     */
    private BasePreferences mPreferences = new BasePreferences() {
        @Override
        protected String getSpName() {
            return "wb_env_config";
        }
    };

    private EnvSet() {
    }

    public boolean isTestMode() {
        int serverMode = getServerMode();
        // True for dev (4) or test (3); online (1), sandbox (2) and any other stored value give
        // false.
        return (serverMode == SERVER_MODE_DEV) || (serverMode == SERVER_MODE_TEST);
    }

    public static EnvSet getInstance() {
        return SingletonHolder.getInstance(EnvSet.class);
    }

    /**
     * 1,线上 2,沙盒 3,测试 4,开发
     */
    public int getServerMode() {
        // Returns 1 (online) when nothing is stored; setServerMode writes any int with no range
        // check.
        return mPreferences.getInt("server_mode", SERVER_MODE_ONLINE);
    }

    public void setServerMode(int serverMode) {
        mPreferences.putInt("server_mode", serverMode);
    }
 
}
