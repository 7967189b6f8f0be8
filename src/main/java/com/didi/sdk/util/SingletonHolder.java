/*
 * Creates one instance per class on first request and caches it in a static map for the life of
 * the process; the method is synchronized, so two threads cannot build two instances of one class.
 */
package com.didi.sdk.util;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance per class, made on first use through its no-argument constructor, private or not.
 */
public final class SingletonHolder {

    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();

    private SingletonHolder() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getInstance(Class<T> clazz) {
        Object instance = INSTANCES.get(clazz);
        if (instance == null) {
            try {
                // Only a declared no-argument constructor works; without one,
                // NoSuchMethodException is rethrown as IllegalStateException.
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            // Stored only after construction succeeds, so a failed attempt is retried on the next
            // call.
            INSTANCES.put(clazz, instance);
        }
        return (T) instance;
    }
}
