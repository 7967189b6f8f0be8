package com.garvilix.delta.workbench.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.didi.onehybrid.FusionEngine;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.container.UpdateUIHandler;
import com.didi.onehybrid.jsbridge.WebViewJavascriptBridge;
import com.garmetro.garvilix.hybrid.module.AbstractHybridModule;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.webview.module.FusionBridgeModule;
import com.garvilix.delta.workbench.webview.store.WebConfigStore;
import com.garvilix.ui.titlebar.CommonTitleBar;

/**
 * The app's web view: an H5 container whose modules reach the page's title bar and its host.
 */
public class BaseWebView extends com.didi.onehybrid.container.FusionWebView
        implements AbstractHybridModule.TitledContainer {

    private UpdateUIHandler mUpdateUIHandler;

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpdateUIHandler(UpdateUIHandler handler) {
        mUpdateUIHandler = handler;
    }

    /**
     * Settings for a page: scripts and storage on, the http cache only where the page allows it, network images
     * held back until the page has finished (the host turns them on then).
     */
    public void setWebViewSetting(WebViewModel model) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(model.isSupportCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        settings.setBlockNetworkImage(true);
    }

    /** The exported bridge module of this page (the one under which pages find the app's functions). */
    public FusionBridgeModule getFusionBridge() {
        Class<?> bridgeClass = FusionBridgeModule.class;
        for (Class<?> exported : FusionEngine.getExportModules().values()) {
            if (FusionBridgeModule.class.isAssignableFrom(exported)) {
                bridgeClass = exported;
                break;
            }
        }
        return (FusionBridgeModule) getExportModuleInstance(bridgeClass);
    }

    /** A page opened here gets the bridge and the user's ticket cookie only on a whitelisted host. */
    @Override
    public void loadUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            if (WebConfigStore.getInstance().isWhiteUrl(url, getContext())) {
                addJavascriptInterface(getJavascriptBridge(), WebViewJavascriptBridge.JS_NAME);
                CookieHelper.syncCookie(getContext(), url);
            } else {
                removeJavascriptInterface(WebViewJavascriptBridge.JS_NAME);
            }
        }
        super.loadUrl(url);
    }

    public void onStart() {
        resumeTimers();
    }

    public void onStop() {
        pauseTimers();
    }

    @Override
    public CommonTitleBar getTitleBar() {
        View bar = getRootView().findViewById(R.id.web_title_bar);
        return bar instanceof CommonTitleBar ? (CommonTitleBar) bar : new CommonTitleBar(getContext());
    }

    /**
     * Client of a page in a container; a web link or redirect the page follows opens through the container's
     * loadUrl, so it gets the bridge and the ticket cookie only on a whitelisted host; other urls the page loads itself.
     */
    public static class WebViewClientEx extends WebViewClient {
        protected final HybridableContainer mContainer;

        public WebViewClientEx(HybridableContainer container) {
            mContainer = container;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!URLUtil.isNetworkUrl(url)) {
                return false;
            }
            view.loadUrl(url);
            return true;
        }
    }
}
