/*
 * Debug-panel kit that toggles WebView remote debugging for the whole process and reports the new
 * state in a toast. The state lives in a static flag that other code reads through isDebugging.
 */
package com.garvilix.delta.workbench.webview.dev;

import android.content.Context;
import android.webkit.WebView;

import com.didichuxing.doraemonkit.kit.AbstractKit;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.util.AlertUtil;

/**
 * Debug-panel entry that switches remote debugging of the app's WebViews on and off.
 */
public class FusionDevKit extends AbstractKit {

    /**
     * Starts false and lasts only as long as the process, so debugging is off again after a
     * restart. The flag matches the WebView setting only because onClick changes both together.
     */
    private static boolean sDebugging;

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getName() {
        return R.string.fusion_dev_kit;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    public void onAppInit(Context context) {
    }

    @Override
    public void onClick(Context context) {
        sDebugging = !sDebugging;
        WebView.setWebContentsDebuggingEnabled(sDebugging);
        AlertUtil.toast(sDebugging ? R.string.fusion_debug_on : R.string.fusion_debug_off);
    }

    public static boolean isDebugging() {
        return sDebugging;
    }
}
