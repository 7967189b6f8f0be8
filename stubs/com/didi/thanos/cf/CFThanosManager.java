// Stand-in for the maker's Thanos (Weex) page engine: the app-side init: hands the host's ThanosContext to the engine.
package com.didi.thanos.cf;

import com.didi.thanos.weex.ThanosContext;
import com.didi.thanos.weex.manager.ThanosManager;

public final class CFThanosManager {

    private CFThanosManager() {
    }

    public static void init(ThanosContext context) {
        ThanosManager.getInstance().init(context);
    }
}
