// Stand-in for the maker's Thanos (Weex) page engine: the "Bridge" module whose methods the host overrides.
package com.didi.thanos.weex.extend.module;

import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class BridgeModule extends WXModule {

    public void initEntrance(String params, JSCallback callback) {
    }

    public void shareSlideUp(JSCallback callback) {
    }

    public void getUserInfo(JSCallback callback) {
    }

    public void getLocationInfo(JSCallback callback) {
    }

    public void openWebViewURL(String url, JSCallback callback) {
    }

    public void openURL(String url, JSCallback callback) {
    }

    public void launchNav(String url, JSCallback callback) {
    }
}
