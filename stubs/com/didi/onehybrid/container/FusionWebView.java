// Stand-in for the maker's H5 container engine (OneHybrid): a WebView that is its own module container, makes one
// instance per exported module class and carries the JS bridge pages call them through.
package com.didi.onehybrid.container;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.didi.onehybrid.jsbridge.WebViewJavascriptBridge;

import java.util.HashMap;
import java.util.Map;

public class FusionWebView extends WebView implements HybridableContainer {
    private final Map<Class<?>, Object> mModules = new HashMap<>();
    private final WebViewJavascriptBridge mBridge;

    public FusionWebView(Context context) {
        this(context, null);
    }

    public FusionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        mBridge = new WebViewJavascriptBridge(this);
        addJavascriptInterface(mBridge, WebViewJavascriptBridge.JS_NAME);
    }

    public WebViewJavascriptBridge getJavascriptBridge() {
        return mBridge;
    }

    /** The module instance of this page for a module class, made on first use with this page as container. */
    public synchronized Object getExportModuleInstance(Class<?> moduleClass) {
        Object module = mModules.get(moduleClass);
        if (module == null) {
            try {
                module = moduleClass.getConstructor(HybridableContainer.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                return null;
            }
            mModules.put(moduleClass, module);
        }
        return module;
    }

    @Override
    public FusionWebView getWebView() {
        return this;
    }

    @Override
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
