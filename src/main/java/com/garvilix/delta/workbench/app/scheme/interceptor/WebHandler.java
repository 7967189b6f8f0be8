/*
 * Handles any http, https or thanos URI, whatever its host and path. The full URI string goes
 * first to CookieHelper.syncCookie with a null first argument, then to RouteUtil.jump with the
 * request's context. The result object is left untouched.
 */
package com.garvilix.delta.workbench.app.scheme.interceptor;

import androidx.annotation.NonNull;

import com.didi.drouter.annotation.Router;
import com.didi.drouter.router.IRouterHandler;
import com.didi.drouter.router.Request;
import com.didi.drouter.router.Result;
import com.didi.thanos.cf.RouteUtil;
import com.garvilix.delta.workbench.webview.CookieHelper;

/**
 * Protocol for compatible with Thanos
 */
@Router(scheme = "http|https|thanos", host = ".*", path = ".*")
public class WebHandler implements IRouterHandler {

    @Override
    public void handle(@NonNull Request request, @NonNull Result result) {
        String url = request.getUri().toString();
        CookieHelper.syncCookie(null, url);
        RouteUtil.jump(request.getContext(), url);
    }
}
