/*
 * Tracks which activities exist, which are started and which is resumed, and turns that into an
 * app-wide active/inactive state plus Home-key events for registered listeners. init stores the
 * Application and then registers two lifecycle observers and a broadcast receiver; nothing is
 * tracked until it has run. One observer counts live main (home-annotated) activities, while the
 * other keeps the started-activity list, a per-activity ActivityTrace of lifecycle counts, the
 * main task id and the current resumed activity. isMainActivityOnTop combines the resumed
 * activity, those traces and the main task id to decide whether a non-main screen is showing over
 * the main task.
 */
package com.garvilix.delta.workbench.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.didi.sdk.util.SingletonHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * APP生命周期状态管理类
 */
public class ActivityLifecycleManager {

    /**
     * 主界面状态监听器，实现该监听器，监听工作台切前台，切后台
     *
     *       ACTIVITY_1
     *           |
     *        switch
     *           | -----> active
     *          ...         |
     * last activity stop    |
     *       ...             |
     *   after last stop     |
     *   most top running    |
     *        switch         |
     *           |           |
     *           | <---inactive
     */
    public interface AppStateListener {
        /**
         * App处于激活状态
         */
        int ACTIVE = 1;
        /**
         * App处于未激活状态
         */
        int INACTIVE = 0;

        /***
         * App状态发生改变{@link #ACTIVE 激活} | {@link #INACTIVE 未激活}
         *
         * @param state
         */
        void onStateChanged(int state);
    }

    /**
     * Home键被按下事件
     */
    public interface HomeKeyEventListener {
        void onHomeKeyPressed();
    }

    /**
     * 监控的Activity生命周期
     *
     * 仅当 Android SDK >= 14 时运行
     */
    @TargetApi(14)
    public static class AbsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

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

        public void onNewIntent(Intent intent) {
        }
    }
    // 主界面Activity实例计数
    private int mMainActivityInstanceCount = 0;

    /**
     * Activities between onActivityStarted and onActivityStopped; the app counts as active exactly
     * while this list is non-empty.
     */
    private ArrayList<Activity> mStartedActivities = new ArrayList<>();
    /**
     * Guarded by synchronizing on the list itself, because listeners may be added or removed from
     * other threads.
     */
    private ArrayList<AppStateListener> mAppStateListeners = new ArrayList<>();

    // 存活的Activity及其生命周期计数
    private HashMap<Activity, ActivityTrace> mAliveActivities = new HashMap<>();

    /**
     * Only the next resume overwrites this. Pause leaves it unchanged; destroying this activity
     * clears it.
     */
    private Activity mCurrentResumedActivity;
    /**
     * Set only by init; every registration path depends on it.
     */
    private Application mApplication;
    /**
     * Volatile so isAppActive sees the latest value written by the lifecycle callbacks from any
     * thread.
     */
    private volatile boolean mIsAppActive = false;
    /**
     * Stays -1 until a main activity is created, then holds the task id of the most recently
     * created main activity.
     */
    private int mMainTaskId = -1;
    private HomeKeyEventReceiver mHomeKeyEventReceiver;
    private ArrayList<HomeKeyEventListener> mHomeKeyEventListeners = new ArrayList<>();

    /**
     * Private so instances come only from getInstance, which delegates to SingletonHolder.
     */
    private ActivityLifecycleManager() {
    }

    public static ActivityLifecycleManager getInstance() {
        return SingletonHolder.getInstance(ActivityLifecycleManager.class);
    }

    /**
     * 初始化，注册内部的Activity生命周期监听和Home键Receiver
     *
     * @param application
     */
    public static void init(Application application) {
        // The Application must be stored first, since the three register calls below all use it;
        // registerActivityLifecycleCallbacks returns silently while it is still null.
        ActivityLifecycleManager.getInstance().mApplication = application;
        ActivityLifecycleManager.getInstance().registerMainActivityListener();
        ActivityLifecycleManager.getInstance().registerInnerActivityListener();
        ActivityLifecycleManager.getInstance().registerHomeKeyEventReceiver();
    }

    /**
     * 注册Activity生命周期监听器
     *
     * @param callback
     */
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Callers that register before init are dropped silently rather than queued.
        if (mApplication == null) {
            return;
        }
        // Application lifecycle callbacks require API 14, so older platforms get no tracking at
        // all.
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }
        mApplication.registerActivityLifecycleCallbacks(callback);
    }

    /**
     * 删除Activity生命周期监听器
     *
     * @param callback
     */
    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        if (mApplication == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }
        mApplication.unregisterActivityLifecycleCallbacks(callback);
    }

    /**
     * 主界面是否正在运行
     *
     * @return
     */
    public boolean isMainActivityRunning() {
        return mMainActivityInstanceCount > 0;
    }

    public boolean isAppActive() {
        return mIsAppActive;
    }

    /**
     * 主界面是否在最顶层显示
     * 最顶层的界面不允许任何非主界面的显示
     *
     * @return
     */
    public boolean isMainActivityOnTop() {
        // Starts as true, so with no resumed main activity and no blocking trace the main screen
        // counts as on top.
        boolean result = true;
        Activity currentResumedActivity = mCurrentResumedActivity;
        // A resumed main activity answers immediately, without scanning the traces.
        if (currentResumedActivity != null && isMainClass(currentResumedActivity.getClass())) {
            return true;
        }

        Collection<ActivityTrace> aliveActivities = mAliveActivities.values();
        boolean isMainActivity;
        boolean isStartedActivity;
        boolean isFromSameTask;
        if (aliveActivities != null) {
            for (ActivityTrace activityTrace : aliveActivities) {
                isMainActivity = isMainClass(activityTrace.activity.getClass());
                // startCnt only ever grows, so this means the activity has been started at least
                // once since it was created.
                isStartedActivity = activityTrace.startCnt > 0;
                // Only activities in the main activity's task can cover it; screens in other tasks
                // are ignored.
                isFromSameTask = activityTrace.activity.getTaskId() == mMainTaskId;
                if (!isMainActivity && isStartedActivity && isFromSameTask) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 获取当前显示的Activity
     *
     * @return
     */
    public Activity getCurrentActivity() {
        return mCurrentResumedActivity;
    }

    /**
     * 添加App状态监听
     *
     * @param listener
     */
    public void addAppStateListener(AppStateListener listener) {
        synchronized (mAppStateListeners) {
            mAppStateListeners.add(listener);
        }
    }

    /**
     * 移除App状态监听
     *
     * @param listener
     */
    public void removeAppStateListener(AppStateListener listener) {
        synchronized (mAppStateListeners) {
            mAppStateListeners.remove(listener);
        }
    }

    /**
     * 添加Home键事件监听
     *
     * @param listener
     */
    public void addHomeKeyEventListener(HomeKeyEventListener listener) {
        // Nulls are rejected here, which is why onHomeKeyPressed can cast and call every collected
        // entry without a null check.
        if (listener == null) {
            return;
        }
        synchronized (mHomeKeyEventListeners) {
            mHomeKeyEventListeners.add(listener);
        }
    }

    /**
     * 移除Home键事件监听
     *
     * @param listener
     */
    public void removeHomeKeyEventListener(HomeKeyEventListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mHomeKeyEventListeners) {
            mHomeKeyEventListeners.remove(listener);
        }
    }

    /**
     * 注册主Activity生命周期观察者
     */
    private void registerMainActivityListener() {
        registerActivityLifecycleCallbacks(mMainActivityListener);
    }


    /**
     * 注册内部Activity生命周期观察者
     */
    private void registerInnerActivityListener() {
        registerActivityLifecycleCallbacks(mInnerActivityListener);
    }

    /**
     * 通知App状态发生改变
     *
     * @param appState
     */
    private void notifyAppStateChanged(int appState) {
        // Listeners are copied out under the lock and called outside it, so a listener may add or
        // remove listeners during onStateChanged without breaking the iteration.
        Object[] listeners = collectAppStateListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                if (listeners[i] != null) {
                    ((AppStateListener) listeners[i]).onStateChanged(appState);
                }
            }
        }
    }

    /**
     * 获取全部的AppStateListener
     *
     * @return
     */
    private Object[] collectAppStateListeners() {
        synchronized (mAppStateListeners) {
            // Returns null instead of an empty array, so callers must check for null before
            // looping.
            return mAppStateListeners.size() > 0 ? mAppStateListeners.toArray() : null;
        }
    }

    /**
     * 获取全部的HomeKeyEventListener
     *
     * @return
     */
    private Object[] collectHomeKeyEventListeners() {
        synchronized (mHomeKeyEventListeners) {
            return mHomeKeyEventListeners.size() > 0 ? mHomeKeyEventListeners.toArray() : null;
        }
    }

    /**
     * 注册Home按键监听Receiver
     */
    private void registerHomeKeyEventReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mHomeKeyEventReceiver = new HomeKeyEventReceiver();
        // Uses the Application context, so the receiver lives as long as the process rather than
        // any single activity.
        mApplication.registerReceiver(mHomeKeyEventReceiver, filter);
    }

    /**
     * 注销Home按键监听Receiver
     */
    private void unregisterHomeKeyEventReceiver() {
        mApplication.unregisterReceiver(mHomeKeyEventReceiver);
    }

    /**
     * HomeKeyEvent Receiver
     */
    final class HomeKeyEventReceiver extends BroadcastReceiver {

        /**
         * Extra key of the close-system-dialogs broadcast that carries why the dialogs were
         * closed.
         */
        private final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Only the "homekey" reason counts; other reasons carried by the same broadcast
                // are ignored.
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    onHomeKeyPressed();
                }
            }
        }
    }

    private void onHomeKeyPressed() {
        Object[] listeners = collectHomeKeyEventListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                ((HomeKeyEventListener) listeners[i]).onHomeKeyPressed();
            }
        }
    }

    /**
     * 判断是否是主界面
     *
     * @param activityClass
     * @return
     */
    private boolean isMainClass(Class activityClass) {
        // Main means the class or one of its superclasses carries the HomeActivity annotation, as
        // checked by CFWBApplication.isHome.
        return CFWBApplication.isHome(activityClass);
    }

    /**
     * 主界面生命周期观察者
     */
    private AbsActivityLifecycleCallbacks mMainActivityListener = new AbsActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (isMainClass(activity.getClass())) {
                // Created and destroyed main instances are counted, so isMainActivityRunning stays
                // true while any main instance is still alive, even in the background.
                mMainActivityInstanceCount++;
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (isMainClass(activity.getClass())) {
                mMainActivityInstanceCount--;
            }
        }
    };

    /**
     * 内部生命周期观察者
     */
    private AbsActivityLifecycleCallbacks mInnerActivityListener = new AbsActivityLifecycleCallbacks() {

        @Override
        public void onActivityStarted(Activity activity) {
            // Emptiness is checked before adding, so only the first start flips to ACTIVE.
            // Example: A starts (list empty, ACTIVE), then B starts and A stops; the list goes to
            // [A, B] then [B], so nothing is sent, because a new activity starts before the old
            // one stops.
            if (mStartedActivities.isEmpty()) {
                mIsAppActive = true;
                notifyAppStateChanged(AppStateListener.ACTIVE);
            }
            mStartedActivities.add(activity);

            ActivityTrace activityTrace = mAliveActivities.get(activity);
            if (activityTrace != null) {
                activityTrace.startCnt++;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivities.remove(activity);
            // Removal happens first, so INACTIVE fires only when the last started activity stops,
            // for example when B stops and the list goes from [B] to empty.
            if (mStartedActivities.isEmpty()) {
                mIsAppActive = false;
                notifyAppStateChanged(AppStateListener.INACTIVE);
            }

            ActivityTrace activityTrace = mAliveActivities.get(activity);
            if (activityTrace != null) {
                activityTrace.stopCnt++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Pause does not clear this, so between a pause and the next resume it still points at
            // the paused activity.
            mCurrentResumedActivity = activity;
            ActivityTrace activityTrace = mAliveActivities.get(activity);

            if (activityTrace != null) {
                activityTrace.resumeCnt++;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ActivityTrace activityTrace = mAliveActivities.get(activity);
            if (activityTrace != null) {
                activityTrace.pauseCnt++;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (isMainClass(activity.getClass())) {
                // A later main activity in another task overwrites this, moving the task that
                // isMainActivityOnTop checks.
                mMainTaskId = activity.getTaskId();
            }

            // Activities created before the observer was registered get no trace, so their counts
            // below are never updated.
            mAliveActivities.put(activity, new ActivityTrace(activity));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mAliveActivities.remove(activity);
            // Cleared on destroy so getCurrentActivity never hands out a destroyed activity that
            // would otherwise stay referenced.
            if (mCurrentResumedActivity == activity) {
                mCurrentResumedActivity = null;
            }
        }

    };

    /**
     * 存活Activity追踪
     */
    static class ActivityTrace {
        /**
         * Raw event counts since creation; they are never decremented or compared with one
         * another.
         */
        public int pauseCnt;
        public int resumeCnt;
        public int startCnt;
        public int stopCnt;
        public Activity activity;

        public ActivityTrace(Activity activity) {
            this.activity = activity;
        }
    }
}
