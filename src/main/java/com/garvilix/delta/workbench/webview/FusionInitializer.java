package com.garvilix.delta.workbench.webview;

import android.app.Application;

import com.didi.onehybrid.FusionEngine;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.garvilix.delta.workbench.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up the H5 engine at start-up: the user values pages read and the native modules they call.
 */
public final class FusionInitializer {

    private static final Logger sLogger = LoggerFactory.getLogger("FusionInitializer");

    /**
     * JS object name and module class of each H5 module; a module class not in the build is left
     * out.
     */
    private static final String[][] MODULES = {
            {"DidiBridgeAdapter", "com.garvilix.delta.workbench.webview.module.WBBridgeModule"},
            {"ImageBrowserModule", "com.garvilix.delta.workbench.webview.module.ImageBrowserModule"},
            {"ImageSaveModule", "com.garvilix.delta.workbench.webview.module.ImageSaveModule"},
            {"NavModule", "com.garvilix.delta.workbench.webview.module.NavModule"},
            {"PhoneCallModule", "com.garvilix.delta.workbench.webview.module.PhoneCallModule"},
            {"WebTitleModule", "com.garvilix.delta.workbench.webview.module.WebTitleModule"},
            {"GatewayRequest", "com.garvilix.delta.workbench.thanos.module.GatewayRequest"},
    };

    private FusionInitializer() {
    }

    public static void execute(Application application, String phone, int cityId) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("city_id", cityId);
        params.put("app_version", BuildConfig.VERSION_NAME);
        FusionEngine.init(application, params);
        for (String[] module : MODULES) {
            try {
                FusionEngine.export(module[0], Class.forName(module[1]));
            } catch (ClassNotFoundException e) {
                sLogger.info("H5 module not in the build: " + module[1]);
            }
        }
    }
}
