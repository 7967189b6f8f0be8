package com.garvilix.delta.workbench.app.scheme.interceptor;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.didi.drouter.annotation.Interceptor;
import com.didi.drouter.api.RouterType;
import com.didi.drouter.interceptor.IInterceptor;
import com.didi.drouter.interceptor.InterceptorCallback;
import com.didi.drouter.router.Request;
import com.garvilix.delta.workbench.app.ActivityLifecycleManager;
import com.garvilix.delta.workbench.app.SplashActivity;
import com.garvilix.delta.workbench.app.scheme.SchemeDispatcherActivity;

/**
 * 在某些情况下需要进行统一拦截
 */
@Interceptor(global = true, cache = 2)
public class PageInterceptor implements IInterceptor {

    @Override
    public void handle(@NonNull Request request, @NonNull InterceptorCallback callback) {
        // All four conditions must hold; otherwise only onContinue runs. A null path becomes
        // "null" through String.valueOf and matches no case.
        if (request.getType() == RouterType.ACTIVITY
                && request.getContext() instanceof SchemeDispatcherActivity
                && "blueking".equalsIgnoreCase(request.getUri().getScheme())
                && "router".equalsIgnoreCase(request.getUri().getHost())) {

            // 按路径处理页面拦截
            switch (String.valueOf(request.getUri().getPath()).toLowerCase()) {
                // 可自行扩展
                case "/page/web":
                    callback.onInterrupt();
                    // Returning here keeps onContinue from also being called, so the callback is
                    // answered once.
                    return;
            }

            if (!ActivityLifecycleManager.getInstance().isMainActivityRunning()) {
                Intent splashIntent = new Intent(request.getContext(), SplashActivity.class);
                // The route still continues after the splash is started, because the flow falls
                // through to onContinue.
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                request.getContext().startActivity(splashIntent);
            }
        }

        // 跳转逻辑继续
        callback.onContinue();
    }
}
