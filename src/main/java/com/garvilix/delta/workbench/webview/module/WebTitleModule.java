/*
 * Lets the web page subscribe to back-key presses by handing over a callback, which other code
 * reads through getCallbackFunction.
 */
package com.garvilix.delta.workbench.webview.module;

import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;

public class WebTitleModule extends BaseHybridModule {
    private static final String TAG = "WebTitleModule";
    private CallbackFunction callbackFunction;

    public WebTitleModule(HybridableContainer container) {
        super(container);
    }

    /**
     * 拦截返回按钮来监听返回事件
     */
    @JsInterface("setBackPressListener")
    public void interceptBackKey(boolean open, CallbackFunction callbackFunction) {
        // Only the latest callback is kept; calling with false drops it, so getCallbackFunction
        // then returns null.
        if (open) {
            this.callbackFunction = callbackFunction;
        } else {
            this.callbackFunction = null;
        }
    }

    public CallbackFunction getCallbackFunction() {
        return callbackFunction;
    }
}
