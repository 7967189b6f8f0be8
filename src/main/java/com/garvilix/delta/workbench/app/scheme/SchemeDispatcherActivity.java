/*
 * An activity that turns an incoming link into a DRouter navigation and then finishes at once. An
 * IBeforeProcessor found through ServiceLoader may veto the intent, and an https link is replaced
 * by its url query parameter. The navigation is queued on the shared TaskScheduler with the same
 * when and delay values as AbsRouterProcessor, while the home activity is brought forward or
 * started. An IEndProcessor then receives the intent.
 */
package com.garvilix.delta.workbench.app.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.didi.drouter.api.DRouter;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.util.UiThreadHandler;
import com.didichuxing.foundation.spi.ServiceLoader;
import com.garvilix.delta.workbench.app.ActivityLifecycleManager;
import com.garvilix.delta.workbench.app.WBHomeActivity;
import com.garvilix.delta.workbench.common.task.TaskScheduler;
import com.garvilix.delta.workbench.util.AppUtil;

public class SchemeDispatcherActivity extends Activity {

    private static Logger log = LoggerFactory.getLogger("Scheme-Dispatcher");

    /**
     * 启动完成后，需要finish
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("onCreate");
        Intent intent = getIntent();
        // Each early exit here finishes without navigating: a missing intent, a veto, or no data
        // URI.
        if (intent == null || interceptorScheme(intent)) {
            finish();
            return;
        }
        if (intent.getData() == null) {
            finish();
            return;
        }

        String action = intent.getAction();
        Uri uri = intent.getData();
        String scheme = intent.getScheme();
        Log.d("SchemeDispatcher", "action=" + action + ", uri=" + uri.toString());

        String uriStr = uri.toString();

        // For an https link, the app URI travels in the url parameter, which getQueryParameter
        // returns decoded. Links with any other scheme are routed as they are.
        if (TextUtils.equals("https", scheme)) {
            uriStr = uri.getQueryParameter("url");
        }

        if (ActivityLifecycleManager.getInstance().isMainActivityRunning()) {
            regScheduler(this, uriStr, 8, 600);
            startActivity(new Intent(this, WBHomeActivity.class));
        } else {
            regScheduler(this, uriStr, 4, 0);
            AppUtil.tryToStartMainActivity(this);
        }
        endScheme(intent);
        finish();
    }

    /**
     * Navigation waits for the scheduler to release the task for the given when value and then for
     * the delay. It then calls DRouter on the UI thread, with this activity as the context.
     */
    private void regScheduler(@NonNull final Context context, final String url, final int when, final long delayed) {
        TaskScheduler.getDefault().scheduleUiTask(new Runnable() {
            @Override
            public void run() {
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DRouter.build(url).start(context);
                    }
                }, delayed);
            }
        }, when);
    }

    /**
     * If no implementation is registered, the loader returns null here and nothing is intercepted.
     */
    private boolean interceptorScheme(Intent intent) {
        IBeforeProcessor processor = ServiceLoader.load(IBeforeProcessor.class).get();
        if (processor != null) {
            return processor.interceptor(this, intent);
        }
        return false;
    }

    private void endScheme(Intent intent) {
        IEndProcessor processor = ServiceLoader.load(IEndProcessor.class).get();
        if (processor != null) {
            processor.process(this, intent);
        }
    }
}
