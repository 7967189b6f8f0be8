/*
 * Fans out an activity's lifecycle events to registered IActivityLifeCycle delegates, each
 * receiving the activity passed at construction. The owner calls the notify method that matches
 * each lifecycle stage, and delegates run in the order they were added.
 */
package com.didi.one.login.card.app;

import android.app.Activity;

import java.util.LinkedHashSet;
import java.util.Set;

public class ActivityDelegateManager {

    private Activity mActivity;
    private Set<IActivityLifeCycle> mDelegates;

    public ActivityDelegateManager(Activity activity) {
        // LinkedHashSet drops duplicate registrations and keeps insertion order, so delegates are
        // notified in the order they were added.
        mDelegates = new LinkedHashSet<>();
        mActivity = activity;
    }

    public void addActivityDelegate(IActivityLifeCycle iActivityDelegate) {
        // Null delegates are ignored here, so the notify loops never call a method on null.
        if (iActivityDelegate != null)
            mDelegates.add(iActivityDelegate);
    }

    public void removeActivityDelegate(IActivityLifeCycle iActivityDelegate) {
        if (iActivityDelegate != null)
            mDelegates.remove(iActivityDelegate);
    }

    public void notifyOnCreateMethod() {
        for (IActivityLifeCycle iActivityDelegate : mDelegates) {
            iActivityDelegate.onCreate(mActivity);
        }
    }

    public void notifyOnStartMethod() {
        for (IActivityLifeCycle iActivityDelegate : mDelegates) {
            iActivityDelegate.onStart(mActivity);
        }
    }

    public void notifyOnResumeMethod() {
        for (IActivityLifeCycle iActivityDelegate : mDelegates) {
            iActivityDelegate.onResume(mActivity);
        }
    }

    public void notifyOnPauseMethod() {
        for (IActivityLifeCycle iActivityDelegate : mDelegates) {
            iActivityDelegate.onPause(mActivity);
        }
    }

    public void notifyOnStopMethod() {
        for (IActivityLifeCycle iActivityDelegate : mDelegates) {
            iActivityDelegate.onStop(mActivity);
        }
    }

    /**
     * Delegates are not removed after destroy; a delegate that must stop receiving events has to
     * call removeActivityDelegate itself.
     */
    public void notifyOnDestroyMethod() {
        for (IActivityLifeCycle iActivityDelegate : mDelegates) {
            iActivityDelegate.onDestroy(mActivity);
        }
    }

}
