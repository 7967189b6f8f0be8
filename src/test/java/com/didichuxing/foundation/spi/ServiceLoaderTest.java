/*
 * Checks ServiceLoader over the RpcInterceptor registrations. Iterating yields the four providers
 * in registration order, and get() returns the same instance as that loader's first iterated
 * element. For an interface with nothing registered, such as Runnable, get() gives null and the
 * iterator is empty.
 */
package com.didichuxing.foundation.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.didi.hydra.HydraInterceptor2;
import com.didi.security.wireless.adapter.SignInterceptor;
import com.didi.unifylogin.base.net.LoginNetInterceptor;
import com.didichuxing.foundation.rpc.RpcInterceptor;
import com.garvilix.delta.workbench.net.interceptor.HeaderInterceptor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceLoaderTest {

    @Test
    public void givesTheRegisteredProvidersInOrderAndNullWhenThereIsNone() {
        ServiceLoader<RpcInterceptor> loader = ServiceLoader.load(RpcInterceptor.class);
        List<Class<?>> classes = new ArrayList<>();
        for (RpcInterceptor interceptor : loader) {
            classes.add(interceptor.getClass());
        }
        assertEquals(Arrays.asList(LoginNetInterceptor.class, HydraInterceptor2.class, HeaderInterceptor.class,
                SignInterceptor.class), classes);
        assertSame(loader.get(), loader.iterator().next());
        // Each load() builds its own instances, so the first providers of two loaders are
        // different objects even though they are of the same class.
        assertNotSame(loader.get(), ServiceLoader.load(RpcInterceptor.class).get());

        assertNull(ServiceLoader.load(Runnable.class).get());
        assertFalse(ServiceLoader.load(Runnable.class).iterator().hasNext());
    }
}
