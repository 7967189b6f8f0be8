/*
 * Forwards each Application-level event to a fixed chain of ApplicationDelegate instances, loaded
 * by class name in the order head, DIDI, end. CFWBApplication creates it and calls its dispatch
 * methods only by reflection, which is why each entry point is marked @Keep. Every dispatch walks
 * the list in order, and the first Throwable stops the chain and is rethrown wrapped in a
 * RuntimeException.
 */
package com.garvilix.delta.workbench.app;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import androidx.annotation.Keep;

import com.garvilix.delta.workbench.app.delegate.ApplicationDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 按顺序将Application事件分发给各个ApplicationDelegate
 */
class ApplicationDelegateDispatcher {

    /**
     * Filled once in the constructor; list order is the order every event reaches the delegates.
     */
    private List<ApplicationDelegate> mDelegates = new ArrayList<>(3);

    @Keep
    public ApplicationDelegateDispatcher() {
        try {
            // A missing class, a failed instantiation or a failed cast aborts construction with a
            // RuntimeException, so a dispatcher always holds all three delegates.
            mDelegates.add((ApplicationDelegate) Class.forName("com.garvilix.delta.workbench.app.delegate.HeadApplicationDelegate").newInstance());
            mDelegates.add((ApplicationDelegate) Class.forName("com.garvilix.delta.workbench.app.delegate.DIDIApplicationDelegate").newInstance());
            mDelegates.add((ApplicationDelegate) Class.forName("com.garvilix.delta.workbench.app.delegate.EndApplicationDelegate").newInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 分发attachBaseContext，通过反射调用
     *
     * @param application
     */
    @Keep
    void dispatchAttachBaseContext(Application application) {
        // A failure in one delegate skips the delegates after it, because the exception leaves the
        // loop.
        try {
            for (ApplicationDelegate delegate : mDelegates) {
                delegate.attachBaseContext(application);
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Keep
    void dispatchOnCreate(Application application) {
        try {
            for (ApplicationDelegate delegate : mDelegates) {
                delegate.onCreate(application);
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Keep
    void dispatchOnLowMemory(Application application) {
        try {
            for (ApplicationDelegate delegate : mDelegates) {
                delegate.onLowMemory(application);
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Keep
    void dispatchOnTrimMemory(Application application, int level) {
        try {
            for (ApplicationDelegate delegate : mDelegates) {
                delegate.onTrimMemory(application, level);
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Keep
    void dispatchOnConfigurationChanged(Application application, Configuration newConfig) {
        try {
            for (ApplicationDelegate delegate : mDelegates) {
                // The delegate's signature takes the configuration before the application, the
                // reverse of this method's parameters.
                delegate.onConfigurationChanged(newConfig, application);
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Keep
    void dispatchOnActivityDestroyed(Activity activity) {
        try {
            for (ApplicationDelegate delegate : mDelegates) {
                delegate.onActivityDestroyed(activity);
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }

    }
}
