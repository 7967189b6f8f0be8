/*
 * Application base class that stores itself in a static field, works out whether it is the main
 * process, and installs a process-aware crash handler in attachBaseContext. A process whose name
 * contains ":loaddex" stops right after that; the others install MultiDex, and only the main
 * process then calls the launchHotPatch and ensureAppDelegates hooks, which are empty here for
 * subclasses to fill. In onCreate, on Android P and later, each process gets its own WebView data
 * directory suffix, and only the main process registers itself for activity lifecycle callbacks,
 * whose methods are all empty here.
 */
package com.garvilix.delta.workbench;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.garvilix.delta.workbench.util.ApplicationCompat;

public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "BaseApplication";

    protected Logger mLogger = LoggerFactory.getLogger(getClass());
    protected boolean isMainProcess;
    private static Application appContext;

    public static Application getAppContext() {
        return appContext;
    }

    public static String getCurProcessName(Context context) {
        return ApplicationCompat.currentProcessName(context);
    }

    public static boolean isMainProcess(Context context, int pid) {
        return ApplicationCompat.isMainProcess(context);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set this early so getAppContext works before onCreate and the crash handler can read a
        // process name from it.
        appContext = this;
        isMainProcess = isMainProcess(this, android.os.Process.myPid());

        // Installed before the loaddex check returns, so that process gets the handler too.
        handleUncaughtExceptionForProcess();

        if (isLoaddexProcess()) {
            return;
        }
        // Must run before classes from secondary dex files are loaded, so the hooks below come
        // after it.
        MultiDex.install(this);

        if (isMainProcess) {
            launchHotPatch(base);
            ensureAppDelegates();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // From Android P, WebView data directories cannot be shared between processes, so
                // each process's name becomes its own suffix; IllegalStateException is thrown if
                // WebView is already in use in this process.
                WebView.setDataDirectorySuffix(Application.getProcessName());
            } catch (IllegalStateException _e) {
                // WebView is already initialized in this process; ignore.
            } catch (Exception e) {
                Log.e(TAG, "WebView.setDataDirectorySuffix error", e);
            }
        }
        if (isMainProcess) {
            this.registerActivityLifecycleCallbacks(this);
        }
    }

    protected void ensureAppDelegates() {
    }

    public void launchHotPatch(Context context) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public boolean isLoaddexProcess() {
        String curProcessName = getCurProcessName(this);
        if (!TextUtils.isEmpty(curProcessName)) {
            // For example, a name ending in ":loaddex" gives true; a null or empty name gives
            // false.
            return curProcessName.contains(":loaddex");
        }
        return false;
    }

    private void handleUncaughtExceptionForProcess() {
        // The earlier default handler is captured before being replaced, so the main process can
        // still pass crashes on to it.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // A non-main process logs the crash twice under TAG and kills itself without
                // calling the earlier handler; in the main process with no earlier handler,
                // nothing further is done.
                if (!isMainProcess) {
                    String curProcessName = getCurProcessName(appContext);
                    Log.e(TAG, "*** FATAL EXCEPTION IN PROCESS: " + curProcessName, e);
                    Log.e(TAG, "FATAL EXCEPTION: " + curProcessName, e);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    // 主进程交给原有的处理器
                    if (handler != null) {
                        handler.uncaughtException(t, e);
                    }
                }
            }
        });
    }
}
