// Stand-in for the maker's H5 container engine (OneHybrid): pages call window.FusionBridge.invoke(module, method,
// argJson, callbackId); the call runs on the main thread on the @JsInterface method of the exported module, and
// answers come back through window.FusionBridge.onCallback(callbackId, [args]) when the page defines it.
package com.didi.onehybrid.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.didi.onehybrid.FusionEngine;
import com.didi.onehybrid.container.FusionWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.Arrays;

public class WebViewJavascriptBridge {
    public static final String JS_NAME = "FusionBridge";

    private final FusionWebView mWebView;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public WebViewJavascriptBridge(FusionWebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public void invoke(final String module, final String method, final String argJson, final String callbackId) {
        mMain.post(() -> call(module, method, argJson, callbackId));
    }

    /** Runs one call; false when no exported module has a method of that name. */
    public boolean call(String module, String method, String argJson, final String callbackId) {
        Class<?> moduleClass = FusionEngine.getExportModules().get(module);
        Object instance = moduleClass == null ? null : mWebView.getExportModuleInstance(moduleClass);
        if (instance == null) {
            return false;
        }
        for (Method m : moduleClass.getMethods()) {
            JsInterface names = m.getAnnotation(JsInterface.class);
            if (names == null || !Arrays.asList(names.value()).contains(method)) {
                continue;
            }
            CallbackFunction callback = args -> mWebView.loadUrl("javascript:window." + JS_NAME + ".onCallback&&window."
                    + JS_NAME + ".onCallback(" + JSONObject.quote(callbackId) + "," + new JSONArray(Arrays.asList(args)) + ")");
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = CallbackFunction.class.equals(types[i]) ? callback : argument(types[i], argJson);
            }
            try {
                m.invoke(instance, values);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private static Object argument(Class<?> type, String json) {
        Object value = null;
        try {
            value = json == null ? null : new JSONTokener(json).nextValue();
        } catch (Exception ignored) {
        }
        if (boolean.class.equals(type)) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(String.valueOf(value));
        }
        if (String.class.equals(type)) {
            return value == null ? null : String.valueOf(value);
        }
        if (JSONObject.class.equals(type) && !(value instanceof JSONObject)) {
            return new JSONObject();
        }
        return value;
    }
}
