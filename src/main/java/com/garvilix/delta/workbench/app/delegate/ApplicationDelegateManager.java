/*
 * Collects ApplicationDelegate instances and passes Application lifecycle events to each of them.
 * The constructor fills the set through loadDelegates, and the add and remove methods change it
 * later. Each notify method walks the set in order. The memory callbacks are timed per delegate
 * with LogTimer.
 */
package com.garvilix.delta.workbench.app.delegate;

import android.app.Application;

import com.didi.sdk.util.LogTimer;

import java.util.LinkedHashSet;
import java.util.Set;

public class ApplicationDelegateManager extends AbstractDelegateManager<ApplicationDelegate> {

    /**
     * LinkedHashSet keeps delegates in insertion order and ignores a delegate that is already
     * present. Because the notify loops iterate it directly, a delegate must not add or remove
     * delegates from inside a callback.
     */
    private Set<ApplicationDelegate> delegates = new LinkedHashSet<>();

    private Application application;
    //耗时检测工具
    private LogTimer.ElapsedTime elapsedTime = new LogTimer.ElapsedTime();


    /**
     * Only package code can construct this. Discovered delegates are added in the order
     * loadDelegates reports them.
     */
    ApplicationDelegateManager(final Application application) {
        this.application = application;
        loadDelegates(ApplicationDelegate.class,new DelegateListener<ApplicationDelegate>() {
            public void onDelegate(String className, ApplicationDelegate delegate) {
                delegates.add(delegate);
            }
        });
    }

    public void addApplicationDelegate(ApplicationDelegate delegate) {
        delegates.add(delegate);
    }

    public void removeApplicationDelegate(ApplicationDelegate delegate) {
        delegates.remove(delegate);
    }

    /**
     * Unlike the memory callbacks, onCreate is not timed.
     */
    public void notifyOnCreateMethod() {
        for (ApplicationDelegate delegate : delegates) {
            delegate.onCreate(application);
        }
    }

    public void notifyOnLowMemoryMethod() {
        for (ApplicationDelegate delegate : delegates) {
            // The start and end labels match, for example "    class X#onLowMemory()", so LogTimer
            // can pair them. A single elapsedTime object is reused for every delegate.
            LogTimer.get().methodStart(elapsedTime, String.format("    %s#onLowMemory()", delegate.getClass()));
            delegate.onLowMemory(application);
            LogTimer.get().methodEnd(elapsedTime, String.format("    %s#onLowMemory()", delegate.getClass()));
        }
    }

    public void notifyOnTrimMemoryMethod(int level) {
        for (ApplicationDelegate delegate : delegates) {
            LogTimer.get().methodStart(elapsedTime, String.format("    %s#onTrimMemory()", delegate.getClass()));
            delegate.onTrimMemory(application, level);
            LogTimer.get().methodEnd(elapsedTime, String.format("    %s#onTrimMemory()", delegate.getClass()));
        }
    }
}
