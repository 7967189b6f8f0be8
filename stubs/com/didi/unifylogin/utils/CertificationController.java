// Stand-in for the maker's unified-login SDK: opens a law/agreement page through the login's web view listener (the host's page opener).
package com.didi.unifylogin.utils;

import android.app.Activity;

import com.didi.one.login.webview.WebViewListener;
import com.didi.one.login.webview.WebViewListenerHolder;
import com.didi.one.login.webview.WebViewModelProxy;

public class CertificationController {
    public static void loadLawStatus(Activity activity, String url) {
        WebViewListener listener = WebViewListenerHolder.getListener();
        if (listener == null || url == null) {
            return;
        }
        WebViewModelProxy model = new WebViewModelProxy();
        model.setActivity(activity);
        model.setUrl(url);
        listener.callWebView(model);
    }
}
