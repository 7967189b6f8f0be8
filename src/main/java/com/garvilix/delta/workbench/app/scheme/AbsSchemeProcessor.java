/*
 * Turns a router request into a call to handle(Context, Intent, Uri) for subclasses, and ignores
 * requests whose context is not an Activity. The activity, and a new Intent holding the request
 * extras, are kept in fields. The startActivity, tryToStartMainActivity and getIntent helpers read
 * those fields, so the helpers work only after a request has been handled, and each new request
 * replaces the fields.
 */
package com.garvilix.delta.workbench.app.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.didi.drouter.router.IRouterHandler;
import com.didi.drouter.router.Request;
import com.didi.drouter.router.Result;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.garvilix.delta.workbench.util.AppUtil;

/**
 * 专门用于处理Router规则的Handler
 *
 * <p>
 *
 * 要注意：
 * 启动会用到Intent，可能需要Intent#setFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP | xxx);
 */
public abstract class AbsSchemeProcessor implements IRouterHandler {
    protected Activity mActivity;
    private Intent mIntent;
    protected static Logger log = LoggerFactory.getLogger("AbsSchemeProcessor");

    @Override
    public void handle(@NonNull Request request, @NonNull Result result) {
        if (!(request.getContext() instanceof Activity)) {
            return;
        }
        mActivity = (Activity) request.getContext();
        mIntent = new Intent().putExtras(request.getExtra());
        handle(mActivity, mIntent, request.getUri());
    }

    /**
     * 处理scheme（可以对其进行拦截和跳转）
     */
    public abstract void handle(@NonNull Context context, Intent intent, Uri uri);


    protected Intent getIntent() {
        return mIntent;
    }

    protected void tryToStartMainActivity() {
        AppUtil.tryToStartMainActivity(mActivity);
    }

    protected void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }
}
