/*
 * Application subclass that hands startup and memory/configuration events to a reflectively loaded
 * delegate dispatcher and drives a main-page delegate from the home activity's lifecycle.
 * ensureAppDelegates builds the dispatcher and sends attachBaseContext; the other overrides later
 * look up the matching dispatch method by name and invoke it on that same instance. Dispatch and
 * the main-page delegate run only when isMainProcess is true, and any dispatch failure is rethrown
 * as a RuntimeException. Each started activity also gets a watermark decision.
 */
package com.garvilix.delta.workbench.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.didi.sdk.onehotpatch.ONEPatchFacade;
import com.didiglobal.booster.instrument.ActivityThreadHooker;
import com.didiglobal.booster.instrument.FinalizerWatchdogDaemonKiller;
import com.didiglobal.booster.instrument.ResChecker;
import com.didiglobal.booster.instrument.ShadowAsyncTask;
import com.didiglobal.booster.instrument.ShadowWebView;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.ServiceConfig;
import com.garvilix.delta.workbench.app.home.IMainPageDelegate;
import com.garvilix.delta.workbench.base.BaseActivity;
import com.garvilix.delta.workbench.base.HomeActivity;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.util.WaterMarkerUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 工作台Application
 */
public class CFWBApplication extends BaseApplication {

    // 分发器类名，通过反射加载
    public static final String DELEGATE_DISPATCHER = "com.garvilix.delta.workbench.app.ApplicationDelegateDispatcher";

    static {
        // Runs once when the class is loaded, before any instance or callback exists.
        ShadowAsyncTask.optimizeAsyncTaskExecutor();
    }

    /**
     * Typed as Object because the dispatcher is reached only through reflection; the dispatch
     * calls below invoke methods on it and so depend on ensureAppDelegates having assigned it.
     */
    private Object mDelegateDispatcher;
    private IMainPageDelegate mMainPageDelegate;

    /**
     * 判断是否是主界面
     *
     * @param activity
     * @return
     */
    public static boolean isHomeActivity(Activity activity) {
        return isHome(activity.getClass());
    }

    /**
     * 判断是否是主界面，自身或父类带有{@link HomeActivity}注解
     *
     * @param clazz
     * @return
     */
    public static boolean isHome(final Class clazz) {
        // Walks up to Object, whose superclass is null, ending the loop. Example: if class A
        // extends B and only B is annotated, the second pass returns true. A null class skips the
        // loop and gives false.
        for (Class parentClazz = clazz; parentClazz != null; parentClazz = parentClazz.getSuperclass()) {
            HomeActivity homeActivity = (HomeActivity) parentClazz.getAnnotation(HomeActivity.class);
            if (null != homeActivity) {
                return true;
            }
        }

        return false;
    }

    /**
     * 退出实现
     */
    public static void exit() {
        LoginFacade.onTerminal();
    }

    @Override
    public void launchHotPatch(Context applicationContext) {
        super.launchHotPatch(applicationContext);
        try {
            // Patch-launch failures are printed and swallowed so startup continues without the
            // patch.
            ONEPatchFacade.launch(getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 实例化分发器并分发attachBaseContext
     */
    @Override
    protected void ensureAppDelegates() {
        try {
            // 实例化所有ApplicationDelegate的分发器
            Class dispatcherClazz = Class.forName(CFWBApplication.DELEGATE_DISPATCHER, true, getClassLoader());
            Constructor constructor = dispatcherClazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            mDelegateDispatcher = constructor.newInstance();
            Method method = dispatcherClazz.getDeclaredMethod("dispatchAttachBaseContext", Application.class);
            method.setAccessible(true);
            method.invoke(mDelegateDispatcher, this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 分发Application.onCreate()的方法通知
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ResChecker.checkRes(this);

        // Secondary processes get the same three setup calls as the main process but never reach
        // the delegates or create the main-page delegate.
        if (!isMainProcess) {
            ShadowWebView.preloadWebView(this);
            FinalizerWatchdogDaemonKiller.kill();
            ActivityThreadHooker.hook("");
            return;
        }

        try {
            Class dispatcherClazz = Class.forName(CFWBApplication.DELEGATE_DISPATCHER, true, getClassLoader());
            Method method = dispatcherClazz.getDeclaredMethod("dispatchOnCreate", Application.class);
            method.setAccessible(true);
            method.invoke(mDelegateDispatcher, this);
        } catch (Throwable e) {
            // The exception is built first so the three setup calls still run before it is thrown;
            // an InvocationTargetException from the dispatcher ends up wrapped inside it.
            final RuntimeException procAppDlgErr = new RuntimeException(e);
            ShadowWebView.preloadWebView(this);
            FinalizerWatchdogDaemonKiller.kill();
            ActivityThreadHooker.hook("");
            throw procAppDlgErr;
        }

        // Created only after a successful dispatch in the main process; until then the
        // home-activity callbacks below have no delegate to call.
        mMainPageDelegate = new IMainPageDelegate();
        ShadowWebView.preloadWebView(this);
        FinalizerWatchdogDaemonKiller.kill();
        ActivityThreadHooker.hook("");
    }

    /**
     * 分发Application.onLowMemory()的方法通知
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (!isMainProcess) {
            return;
        }

        try {
            // The class and method are looked up again on each callback rather than cached.
            Class dispatcherClazz = Class.forName(CFWBApplication.DELEGATE_DISPATCHER, true, getClassLoader());
            Method method = dispatcherClazz.getDeclaredMethod("dispatchOnLowMemory", Application.class);
            method.setAccessible(true);
            method.invoke(mDelegateDispatcher, this);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 分发Application.onTrimMemory()的方法通知
     *
     * @param level
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (!isMainProcess) {
            return;
        }

        try {
            Class dispatcherClazz = Class.forName(CFWBApplication.DELEGATE_DISPATCHER, true, getClassLoader());
            Method method = dispatcherClazz.getDeclaredMethod("dispatchOnTrimMemory", Application.class, int.class);
            method.setAccessible(true);
            method.invoke(mDelegateDispatcher, this, level);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 分发Application.onConfigurationChanged()的方法通知
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!isMainProcess) {
            return;
        }

        try {
            Class dispatcherClazz = Class.forName(CFWBApplication.DELEGATE_DISPATCHER, true, getClassLoader());
            Method method = dispatcherClazz.getDeclaredMethod("dispatchOnConfigurationChanged", Application.class, Configuration.class);
            method.setAccessible(true);
            method.invoke(mDelegateDispatcher, this, newConfig);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!isMainProcess) {
            return;
        }

        // onActivityDestroyed 方法分发
        try {
            Class dispatcherClazz = Class.forName(CFWBApplication.DELEGATE_DISPATCHER, true, getClassLoader());
            Method method = dispatcherClazz.getDeclaredMethod("dispatchOnActivityDestroyed", Activity.class);
            method.setAccessible(true);
            method.invoke(mDelegateDispatcher, activity);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }

        // Delegates are notified first, then the main-page delegate, and only if the destroyed
        // activity is a home activity.
        if (isHomeActivity(activity)) {
            mMainPageDelegate.onDestroy();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        if (isHomeActivity(activity)) {
            mMainPageDelegate.onCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        if (isHomeActivity(activity)) {
            mMainPageDelegate.onStart();
        }

        addWaterMarker(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        if (isHomeActivity(activity)) {
            mMainPageDelegate.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        if (isHomeActivity(activity)) {
            mMainPageDelegate.onPause();
        }
    }

    /**
     * 获取主页面代理类
     *
     * @return
     */
    public IMainPageDelegate getMainPageDelegate() {
        return mMainPageDelegate;
    }

    private void addWaterMarker(Activity activity) {
        boolean showWaterMarker = true;
        // Activities outside BaseActivity default to showing the watermark.
        if (activity instanceof BaseActivity) {
            showWaterMarker = ((BaseActivity) activity).isShowWaterMark();
        }
        // Both switches must agree: for example, a BaseActivity that opts out gets no watermark
        // even when ServiceConfig enables it.
        showWaterMarker = showWaterMarker && ServiceConfig.isShowWaterMarker();
        WaterMarkerUtil.addWaterMarker(activity, showWaterMarker);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ResChecker.checkRes(this);
    }
}
