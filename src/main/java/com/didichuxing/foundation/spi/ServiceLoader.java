package com.didichuxing.foundation.spi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the providers ServiceRegistry holds for a service, in registration order. Each loader makes its
 * providers once, on first use; a provider whose creation fails is left out.
 */
public final class ServiceLoader<S> implements Iterable<S> {

    private final Class<S> mService;
    private List<S> mProviders;

    private ServiceLoader(Class<S> service) {
        mService = service;
    }

    public static <S> ServiceLoader<S> load(Class<S> service) {
        if (service == null) {
            throw new IllegalArgumentException("service class is null");
        }
        return new ServiceLoader<>(service);
    }

    /**
     * The first provider, or null when none is registered.
     */
    public S get() {
        List<S> providers = providers();
        return providers.isEmpty() ? null : providers.get(0);
    }

    @Override
    public Iterator<S> iterator() {
        return providers().iterator();
    }

    private synchronized List<S> providers() {
        if (mProviders == null) {
            List<S> providers = new ArrayList<>();
            for (Class<? extends S> providerClass : ServiceRegistry.get(mService)) {
                try {
                    S provider = ServiceRegistry.newProvider(providerClass);
                    providers.add(provider);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mProviders = Collections.unmodifiableList(providers);
        }
        return mProviders;
    }
}
