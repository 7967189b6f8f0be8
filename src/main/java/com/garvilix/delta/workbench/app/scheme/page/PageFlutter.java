package com.garvilix.delta.workbench.app.scheme.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.didi.drouter.annotation.Router;
import com.garvilix.delta.workbench.app.scheme.AbsRouterProcessor;
import com.garvilix.delta.workbench.flutter.DeliveryActivity;
import com.garvilix.delta.workbench.push.model.ExternalMsg;

/**
 * 页面路由---Flutter页面
 */
@Router(scheme = "blueking", host = "router", path = "/page/flutter")
public class PageFlutter extends AbsRouterProcessor {

    @Override
    public void handle(@NonNull Context context, Intent intent, Uri uri) {
        // 设置前台展示且newIntent
        intent.putExtra("key_new_intent", true);
        super.handle(context, intent, uri);
    }

    @Override
    public void startPage(@NonNull Context context, Intent intent, Uri uri) {
        // May be null, and it is still stored as the data extra when the push route is used
        // instead.
        String data = uri.getQueryParameter("url");
        // handle push
        ExternalMsg externalMsg = (ExternalMsg) intent.getSerializableExtra("PRAMS_MSG_BODY");
        Intent launchIntent = null;
        // A push message with a linkContent wins over the url parameter. With neither,
        // launchIntent stays null and nothing is started.
        if (externalMsg != null && externalMsg.linkContent != null) {
            launchIntent = DeliveryActivity.withNewEngine(DeliveryActivity.class).
                    initialRoute(externalMsg.linkContent.toString()).
                    build(context);
        } else if (!TextUtils.isEmpty(data)) {
            launchIntent = DeliveryActivity.withNewEngine(DeliveryActivity.class)
                    .initialRoute(data)
                    .build(context);
        }
        if (launchIntent != null) {
            launchIntent.putExtra("data", data);
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context, such as the application, needs
                // NEW_TASK.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(launchIntent);
        }
    }
}
