/*
 * Routes URIs matching /rental/delivery and its subpaths to a DeliveryActivity with a new engine.
 * An orderNotice URI takes its Flutter route from the ExternalMsg carried in the request, and
 * getPageRoute maps other paths to fixed Flutter routes. Either intent also carries the URI string
 * as the "data" extra, which DeliveryActivity reads in onCreate.
 */
package com.garvilix.delta.workbench.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.didi.drouter.annotation.Router;
import com.didi.drouter.router.IRouterHandler;
import com.didi.drouter.router.Request;
import com.didi.drouter.router.Result;
import com.garvilix.delta.workbench.push.model.ExternalMsg;

@Router(path = "/rental/delivery(/.+)?")
public class DeliveryHandler implements IRouterHandler {

    public static final String INITIAL_ROUTE = "rentalops://ops.example/page/AppHomePage";

    @Override
    public void handle(@NonNull Request request, @NonNull Result result) {
        // The whole URI string is compared with bare paths, so a URI that carries a scheme or host
        // matches no case and opens nothing.
        String uriPath = request.getUri().toString();
        Context context = request.getContext();
        Intent intent;
        if ("/rental/delivery/orderNotice".equals(uriPath)) {
            ExternalMsg pushMsg = (ExternalMsg) request.getSerializable("PRAMS_MSG_BODY");
            // A missing message or link ends the request silently, without touching result.
            if (pushMsg == null || pushMsg.linkContent == null) return;
            intent = DeliveryActivity.withNewEngine(DeliveryActivity.class)
                    .initialRoute(pushMsg.linkContent.toString())
                    .build(context);
        } else {
            String initialRoute = getPageRoute(uriPath);
            if (TextUtils.isEmpty(initialRoute)) return;
            intent = DeliveryActivity.withNewEngine(DeliveryActivity.class)
                    .initialRoute(initialRoute)
                    .build(context);
        }

        if (intent == null) return;

        intent.putExtra("data", uriPath);

        // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Returns null for any unlisted subpath, such as "/rental/delivery/foo", and handle treats
     * that as nothing to open.
     */
    private String getPageRoute(String uriPath) {
        if (TextUtils.isEmpty(uriPath)) return null;
        switch (uriPath) {
            case "/rental/delivery":
                return INITIAL_ROUTE;
            case "/rental/delivery/orderExecution":
                return "rentalops://ops.example/page/WorkSheetDoing";
            case "/rental/delivery/orderHistory":
                return "rentalops://ops.example/page/WorkSheetPage";
            case "/rental/delivery/orderCreate":
                return "rentalops://ops.example/page/CreateWorkSheet";
        }
        return null;
    }

}
