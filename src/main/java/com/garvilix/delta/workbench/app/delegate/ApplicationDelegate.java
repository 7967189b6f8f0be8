/*
 * Provides no-op hooks that mirror the Application lifecycle, so subclasses override only what
 * they need. attachBaseContext stores the application, which isLoaddexProcess later reads. The
 * process checks pass through to ApplicationCompat.
 */
package com.garvilix.delta.workbench.app.delegate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.garvilix.delta.workbench.util.ApplicationCompat;

/**
 * 对Application生命周期进行代理
 */
public abstract class ApplicationDelegate {
    /**
     * This is null until attachBaseContext runs, so isLoaddexProcess needs that call first.
     */
    protected Application mDIDIBaseApplication;

    /**
     * Application's attachBaseContext() method
     *
     * @param base
     */
    public void attachBaseContext(Application base) {
        this.mDIDIBaseApplication = base;
    }

    /**
     * Application's onCreate() method
     *
     * @param app
     */
    public void onCreate(Application app) {
    }

    /**
     * 发生在屏幕旋转等情况导致的配置变化时
     *
     * @param newConfig
     * @param app
     */
    public void onConfigurationChanged(Configuration newConfig, Application app) {
    }

    /**
     * Application's onLowMemory() method
     *
     * @param app
     */
    public void onLowMemory(Application app) {
    }

    /**
     * Application's onTrimMemory(int level) method
     *
     * @param app
     * @param level
     */
    public void onTrimMemory(Application app, int level) {
    }

    public boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        return isMainProcess(context, pid);
    }

    /**
     * Returns true when the current process name contains ":loaddex". An empty or null name gives
     * false.
     */
    public boolean isLoaddexProcess() {
        String processName = getCurProcessName(mDIDIBaseApplication);
        if (!TextUtils.isEmpty(processName)) {
            return processName.contains(":loaddex");
        }
        return false;
    }

    public static String getCurProcessName(final Context ctx) {
        return ApplicationCompat.currentProcessName(ctx);
    }

    public static boolean isMainProcess(Context context, int pid) {
        return ApplicationCompat.isMainProcess(context);
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
