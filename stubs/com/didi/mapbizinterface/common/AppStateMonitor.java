// Stand-in for the maker's map business interface app-state monitor: tracks foreground/background from the
// activities started and stopped (once attached to the Application) and tells the listeners.
package com.didi.mapbizinterface.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppStateMonitor {
    public enum AppState {
        UNKNOWN,
        FOREGROUND,
        BACKGROUND
    }

    public interface OnAppStateChangedListener {
        void onAppStateChanged(AppState state, String reason);
    }

    private static final AppStateMonitor INSTANCE = new AppStateMonitor();
    private final List<OnAppStateChangedListener> mListeners = new CopyOnWriteArrayList<>();
    private int mStarted;

    public static AppStateMonitor getInstance() {
        return INSTANCE;
    }

    public void attach(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (mStarted++ == 0) {
                    set(AppState.FOREGROUND, activity.getClass().getSimpleName());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--mStarted == 0) {
                    set(AppState.BACKGROUND, activity.getClass().getSimpleName());
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void set(AppState state, String reason) {
        for (OnAppStateChangedListener l : mListeners) {
            l.onAppStateChanged(state, reason);
        }
    }

    public void addOnAppStateChangedListener(OnAppStateChangedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }
}
