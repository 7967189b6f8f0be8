/*
 * Writes the signed-in ticket as a cookie for a url's host into the shared WebView cookie store,
 * so that pages on whitelisted hosts receive it. It is a static helper meant to run before a page
 * loads, and it reads the login state and the whitelist from their own stores.
 */
package com.garvilix.delta.workbench.webview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.webview.store.WebConfigStore;

/**
 * Puts the signed-in user's ticket into the WebView cookies of a page's host before it opens (whitelisted hosts only).
 */
public final class CookieHelper {

    private CookieHelper() {
    }

    public static void syncCookie(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String host = Uri.parse(url).getHost();
        // A url with no host (an opaque one such as mailto:, or a relative one) or a host off the
        // whitelist returns here, so no cookie is written for it.
        if (TextUtils.isEmpty(host) || !WebConfigStore.getInstance().isWhiteUrl(url, BaseApplication.getAppContext())) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        // When signed out, the cookie is still written with an empty value, which replaces a
        // ticket left for the same host and path by an earlier session.
        String token = LoginFacade.isLoginNow() ? LoginFacade.getToken() : "";
        manager.setCookie(url, "ticket=" + token + "; domain=" + host + "; path=/");
        manager.flush();
    }
}
