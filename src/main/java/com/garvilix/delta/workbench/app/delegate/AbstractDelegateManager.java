package com.garvilix.delta.workbench.app.delegate;

import com.didichuxing.foundation.spi.ServiceLoader;

/**
 * Finds the delegates registered for a type in the service registry and hands each to a listener.
 */
public abstract class AbstractDelegateManager<T> {

    /**
     * Receives each delegate found, with its class name.
     */
    public interface DelegateListener<T> {
        void onDelegate(String className, T delegate);
    }

    /**
     * Delegates come in registration order; one whose creation fails is skipped by the loader.
     */
    protected void loadDelegates(Class<T> clazz, DelegateListener<T> listener) {
        for (T delegate : ServiceLoader.load(clazz)) {
            if (delegate != null) {
                listener.onDelegate(delegate.getClass().getName(), delegate);
            }
        }
    }
}
