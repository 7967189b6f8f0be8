/*
 * Routes the web-page URI: handle flags the intent as a new intent and then delegates to the base
 * processor, while startPage opens the page named by the url query parameter.
 */
package com.garvilix.delta.workbench.app.scheme.page;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.didi.drouter.annotation.Router;
import com.didi.drouter.api.DRouter;
import com.garvilix.delta.workbench.app.scheme.AbsRouterProcessor;

/**
 * 页面路由---web
 */
@Router(scheme = "blueking", host = "router", path = "/page/web")
public class PageWeb extends AbsRouterProcessor {

    @Override
    public void handle(@NonNull Context context, Intent intent, Uri uri) {
        // 设置前台展示且newIntent
        intent.putExtra("key_new_intent", true);
        // The flag is put on the intent before delegating, so the base processor gets the intent
        // with it already set.
        super.handle(context, intent, uri);
    }

    @Override
    public void startPage(@NonNull Context context, Intent intent, Uri uri) {
        final String data = uri.getQueryParameter("url");
        if (!TextUtils.isEmpty(data) && data.startsWith("http")) {
            DRouter.build(data).start(context);
        } else {
            logger.info("start pageWebActivity error:" + uri.toString());
        }
    }

}
