// Stand-in for the Weex engine (Thanos fork): engine version.
package com.taobao.weex;

public final class WXEnvironment {
    public static final String WXSDK_VERSION = "0.26.0";

    private WXEnvironment() {
    }
}
