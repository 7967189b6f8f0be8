/*
 * Checks that ApplicationDelegateManager creates the ApplicationDelegate classes registered in
 * ServiceRegistry and forwards application callbacks to them in registration order. Both delegates
 * append to the static CALLS list, which is cleared after registration so that only the manager's
 * calls are compared.
 */
package com.garvilix.delta.workbench.app.delegate;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.didichuxing.foundation.spi.ServiceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDelegateManagerTest {

    /**
     * A static log the delegates write to, since only their classes are registered and the test
     * holds no instance.
     */
    static final List<String> CALLS = new ArrayList<>();

    public static class FirstDelegate extends ApplicationDelegate {
        @Override
        public void onCreate(Application app) {
            CALLS.add("first " + app.getPackageName());
        }

        /**
         * Only the first delegate overrides onTrimMemory, so the trim call appears once in the
         * log.
         */
        @Override
        public void onTrimMemory(Application app, int level) {
            CALLS.add("first trim " + level);
        }
    }

    public static class SecondDelegate extends ApplicationDelegate {
        @Override
        public void onCreate(Application app) {
            CALLS.add("second");
        }
    }

    @Test
    public void loadsTheDelegatesRegisteredForItInOrderAndForwardsCallbacks() {
        ServiceRegistry.register(ApplicationDelegate.class, FirstDelegate.class);
        ServiceRegistry.register(ApplicationDelegate.class, SecondDelegate.class);
        CALLS.clear();

        ApplicationDelegateManager manager = new ApplicationDelegateManager(RuntimeEnvironment.getApplication());
        manager.notifyOnCreateMethod();
        manager.notifyOnTrimMemoryMethod(20);

        List<String> expected = new ArrayList<>();
        expected.add("first com.garvilix.delta.workbench");
        expected.add("second");
        // onCreate reaches both delegates before the trim call, and level 20 arrives unchanged.
        expected.add("first trim 20");
        assertEquals(expected, CALLS);
    }
}
