/*
 * Exposes an upgrade check to the web page, run against the activity currently in the foreground.
 */
package com.garvilix.delta.workbench.webview.module;

import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.garvilix.delta.workbench.app.ActivityLifecycleManager;
import com.garvilix.delta.workbench.util.UpgradeHelper;

import org.json.JSONObject;

/**
 * 工作台属性的业务API
 */
public class WBBridgeModule extends FusionBridgeModule {
    public WBBridgeModule(HybridableContainer container) {
        super(container);
    }

    @JsInterface("checkUpgrade")
    public void checkUpgrade(JSONObject param, CallbackFunction callback) {
        // manual defaults to false when the page omits it, and is passed straight to
        // UpgradeHelper.
        boolean manual = param.optBoolean("manual", false);
        UpgradeHelper.checkUpgrade(ActivityLifecycleManager.getInstance().getCurrentActivity(), manual);
    }
}
