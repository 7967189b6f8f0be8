package com.garvilix.delta.workbench.app.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.util.UiThreadHandler;
import com.garvilix.delta.workbench.app.ActivityLifecycleManager;
import com.garvilix.delta.workbench.app.WBHomeActivity;
import com.garvilix.delta.workbench.common.task.TaskScheduler;

/**
 * 专门用于处理Router规则的Handler
 *
 * <p>
 *
 * 要注意：
 * 启动会用到Intent，可能需要Intent#setFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP | xxx);
 */
public abstract class AbsRouterProcessor extends AbsSchemeProcessor {

    protected final String KEY_NEW_INTENT = "key_new_intent";
    protected Logger logger = LoggerFactory.getLogger("RouterScheme");
    /**
     * 处理scheme（可以对其进行拦截和跳转）
     */
    @Override
    public void handle(@NonNull Context context, Intent intent, Uri uri) {
        logger.info("AbsRouterProcessor handle");
        // Scheme and host are compared ignoring case. A null or different URI is ignored, which
        // also keeps regScheduler from receiving a null uri.
        if (uri == null || !(Const.SCHEME_BLUE_KING.equalsIgnoreCase(uri.getScheme())
                && Const.HOST_ROUTER.equalsIgnoreCase(uri.getHost()))) {
            return;
        }
        boolean isRunning = ActivityLifecycleManager.getInstance().isMainActivityRunning();
        logger.info("startPage onMain on top isAppActivity:" + ActivityLifecycleManager.getInstance().isAppActive() + "  isMainActivityRunning:" + isRunning);
        // A running main activity gets when 8 and a delay of 600. A cold start gets when 4 and no
        // delay, the same values SchemeDispatcherActivity uses.
        if (isRunning) {
            regScheduler(context, intent, uri, 8, 600);
            startActivity(new Intent(context, WBHomeActivity.class));
        } else {
            regScheduler(context, intent, uri, 4, 0);
            tryToStartMainActivity();
        }
    }

    /**
     * startPage runs on the UI thread only after the scheduler releases the task for the given
     * when value and the delay has passed. The two log lines mark when the task is registered and
     * when it starts.
     */
    private void regScheduler(@NonNull final Context context, final Intent intent, final Uri uri, final int when, final long delayed) {
        logger.info("regScheduler page :" + uri.getScheme() + ":" + uri.getHost() + "/" + uri.getPath() + " when:" + when + " delayed:" + delayed);
        TaskScheduler.getDefault().scheduleUiTask(new Runnable() {
            @Override
            public void run() {
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("start page :" + uri.getScheme() + ":" + uri.getHost() + "/" + uri.getPath() + " when:" + when + " delayed:" + delayed);
                        startPage(context, intent, uri);
                    }
                }, delayed);
            }
        }, when);
    }

    /**
     * 开始跳转
     */
    public abstract void startPage(@NonNull Context context, Intent intent, Uri uri);

}
