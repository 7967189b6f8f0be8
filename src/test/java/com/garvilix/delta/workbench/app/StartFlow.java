package com.garvilix.delta.workbench.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.didi.one.login.store.LoginStore;
import com.garvilix.delta.workbench.EnvSet;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.storage.GlobalPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.SignInServer;

/**
 * What the host does around the app's screens: a fresh application per test, the sign-in stand-in server, the
 * permissions granted, activities opened as the app starts them.
 */
public abstract class StartFlow {
    static final String PHONE = "13800138000";
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    static final String THANOS_HOME = "https://static.workbench.example/cf-terminal/common/blue-whale/pages/home/"
            + "index.html?_thanos=1&_navbarHidden=1";

    Application app;
    SignInServer server;
    final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SignInServer().start(0);
        // the stores are singletons that outlive one test's application
        EnvSet.getInstance().setServerMode(EnvSet.SERVER_MODE_ONLINE);
        GlobalPreferences.getInstance().clear();
        // a new process knows no FileProvider roots; each test's storage folders are new
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        for (String key : new String[]{LoginStore.CACHE_KEY_TOKEN, LoginStore.CACHE_KEY_UID, LoginStore.CACHE_KEY_PID,
                LoginStore.CACHE_KEY_KD_TOKEN, LoginStore.CACHE_KEY_POP, LoginStore.CACHE_KEY_PHONE}) {
            LoginStore.getInstance().clearAll(key);
        }
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // the process ends: location and push stop as on the app's exit
        CFWBApplication.exit();
        server.stop();
    }

    /** Runs main-thread work, the clock keeping pace with the real one, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The first list in a view tree (a dialog's decor view, say), or null. */
    public static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens, as the system would, the next activity the app started, checked to be of the given class. */
    <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Launches the splash as the launcher does and lets its 800 ms pass. */
    ActivityController<SplashActivity> launchSplash() {
        ActivityController<SplashActivity> splash = launch(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    /** A stored ticket, as a finished login leaves it. */
    void loggedIn() {
        LoginStore.getInstance().putAndSave(app, LoginStore.CACHE_KEY_TOKEN, "ticket-of-an-earlier-login");
        assertTrue(LoginFacade.isLoginNow());
    }

    /** A start when logged in: splash, then home. */
    ActivityController<WBHomeActivity> startHome() {
        loggedIn();
        ActivityController<SplashActivity> splash = launchSplash();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        return open(WBHomeActivity.class);
    }

    static Fragment page(Activity activity, int container) {
        return ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(container);
    }

}
