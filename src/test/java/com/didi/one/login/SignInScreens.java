/*
 * Shared base for Robolectric login-screen tests. Each test gets a fresh sign-in server and a
 * signed-out, cleared login store, and the activity it opened is torn down afterwards. The static
 * helpers drive asynchronous work by stepping the main looper while real time passes. They also
 * record unified-login outcomes, sign a phone in through LoginStore, press alert buttons and build
 * the activity the app last started. Subclasses call open after starting a screen, and await after
 * each action whose effect arrives later.
 */
package com.didi.one.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.unifylogin.api.OneLoginFacade;
import com.didi.unifylogin.listener.LoginListeners;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.SignInServer;

/** The login module's screens against the sign-in stand-in server, signed out at the start of each test. */
public abstract class SignInScreens {
    public static final String PHONE = "13800138000";

    protected Application app;
    protected SignInServer server;
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SignInServer().start(0);
        // Logging out is followed by clearing each listed cache key, so no token, ids or phone
        // from an earlier test remain.
        LoginFacade.loginOutWithClear();
        for (String key : new String[]{LoginStore.CACHE_KEY_TOKEN, LoginStore.CACHE_KEY_UID, LoginStore.CACHE_KEY_PID,
                LoginStore.CACHE_KEY_KD_TOKEN, LoginStore.CACHE_KEY_POP, LoginStore.CACHE_KEY_PHONE}) {
            LoginStore.getInstance().clearAll(key);
        }
    }

    @After
    public void stopServer() {
        // The test may already have destroyed the activity, and destroying it again is skipped in
        // that case.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Runs main-thread work, the main clock keeping pace with the real one, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Allows at most ten seconds of wall time. After that, the loop fails and names the
        // condition it was waiting for.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each round runs 20 ms of the main looper's clock and then sleeps 20 ms of real time.
            // This keeps the looper close to wall time, so delayed posts fire while background
            // network threads get real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that first holds in the
            // last round still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Follows the unified login's listeners: "success" or "cancel" once the login ends. */
    public static AtomicReference<String> loginOutcome() {
        // Stays null until the login ends, and it keeps the last event reported.
        AtomicReference<String> outcome = new AtomicReference<>();
        OneLoginFacade.getFunction().addLoginListener(new LoginListeners.LoginListener() {
            @Override
            public void onSuccess(Activity activity, String token) {
                outcome.set("success");
            }

            @Override
            public void onCancel() {
                outcome.set("cancel");
            }
        });
        return outcome;
    }

    /** Signs the phone in with an SMS code, as the login screens do through the store. */
    protected void signIn(String phone) throws Exception {
        AtomicReference<ResponseInfo> sent = new AtomicReference<>();
        // The code request must complete first, because only then does the server hold a code to
        // check the token request against.
        LoginStore.getInstance().fetchSMSCode(app, phone, 0, "+86", 86, true, replies(sent));
        await("code sent", () -> sent.get() != null);
        // lastSmsCode reads the code the server issued, the way a user would read it from the SMS.
        LoginStore.getInstance().fetchTokenV2(app, server.lastSmsCode(phone), phone, "39.9", "116.3", 0, "+86", 86,
                replies(new AtomicReference<>()));
        // Checks the stored phone as well as the login flag, so a session for a different phone
        // does not satisfy the wait.
        await("signed in", () -> LoginFacade.isLoginNow() && phone.equals(LoginStore.getPhone()));
    }

    private static ResponseListener<ResponseInfo> replies(AtomicReference<ResponseInfo> reply) {
        return new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo response) {
                reply.set(response);
            }

            @Override
            public void onFail(Throwable e) {
                // A failed request becomes an assertion error that carries the exception text.
                fail(String.valueOf(e));
            }
        };
    }

    /** Presses a button of the alert dialog shown last. */
    protected static void press(int which) {
        // Idling first lets a dialog that was just posted appear. Idling afterwards runs whatever
        // the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the screen that the app's last start asked for, checking it is the expected one. */
    protected <T extends Activity> T open(Class<T> type) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each recorded
        // start can be opened only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Kept so that stopServer can tear the activity down.
        controller = c;
        return c.get();
    }
}
