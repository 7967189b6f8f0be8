// Stand-in for the maker's Thanos (Weex) page engine: the "Fusion" module (H5 bridge calls from pages).
package com.didi.thanos.core_sdk.hybrid;

import com.taobao.weex.common.WXModule;

public class WXFusionModule extends WXModule {
}
