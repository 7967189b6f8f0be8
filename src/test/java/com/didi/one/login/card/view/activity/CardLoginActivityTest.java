package com.didi.one.login.card.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.didi.one.login.LoginFacade;
import com.didi.one.login.card.view.component.CardCodeInputView;
import com.didi.one.login.card.view.fragment.CardCodeFragment;
import com.didi.one.login.card.view.fragment.CardPasswordSetFragment;
import com.didi.one.login.card.view.fragment.CardPhoneFragment;
import com.didi.one.login.store.LoginStore;
import com.didi.sdk.address.R;
import com.didi.unifylogin.api.OneLoginFacade;
import com.didi.unifylogin.listener.LoginListeners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class CardLoginActivityTest {
    private static final String PHONE = "13800138000";

    private SignInServer server;
    private Application app;
    private ActivityController<CardLoginActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SignInServer().start(0);
        LoginFacade.init(app);
        for (String key : new String[]{LoginStore.CACHE_KEY_TOKEN, LoginStore.CACHE_KEY_UID, LoginStore.CACHE_KEY_PID,
                LoginStore.CACHE_KEY_KD_TOKEN, LoginStore.CACHE_KEY_POP, LoginStore.CACHE_KEY_PHONE}) {
            LoginStore.getInstance().clearAll(key);
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Runs main-thread work until the condition holds (network replies arrive on worker threads). */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private Fragment step() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
    }

    private CardLoginActivity open() {
        Intent intent = new Intent(app, CardLoginActivity.class).putExtra("key_lat", "39.9").putExtra("key_lng", "116.3");
        controller = Robolectric.buildActivity(CardLoginActivity.class, intent).setup();
        return controller.get();
    }

    /** Phone step: types the phone and taps Next, then waits for the given step. */
    private void enterPhone(Class<? extends Fragment> next) throws InterruptedException {
        Activity activity = controller.get();
        assertTrue(step() instanceof CardPhoneFragment);
        ((EditText) activity.findViewById(R.id.login_phone_number)).setText(PHONE);
        activity.findViewById(R.id.submit).performClick();
        await(next.getSimpleName(), () -> next.isInstance(step()) && step().getView() != null);
    }

    private void enterCode(String code) {
        ((CardCodeInputView) step().getView().findViewById(R.id.code_input)).setText(code);
    }

    @Test
    public void smsLoginRunsTheWholeChainAndSetsThePasswordTheServerAsksFor() throws Exception {
        AtomicReference<String> loggedIn = new AtomicReference<>();
        OneLoginFacade.getFunction().addLoginListener(new LoginListeners.LoginListener() {
            @Override
            public void onSuccess(Activity activity, String token) {
                loggedIn.set(token);
            }

            @Override
            public void onCancel() {
            }
        });
        open();
        enterPhone(CardCodeFragment.class);
        String code = server.lastSmsCode(PHONE);
        assertNotNull(code);

        enterCode(code);
        await("KD token", () -> LoginStore.getKDToken() != null);
        await("login broadcast", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "action_login_suscess".equals(i.getAction())));

        assertTrue(OneLoginFacade.getStore().isLoginNow());
        assertTrue(server.isTicketValid(LoginStore.getToken()));
        assertEquals(LoginStore.getToken(), loggedIn.get());
        assertEquals(PHONE, OneLoginFacade.getStore().getPhone());
        assertEquals(PHONE, LoginStore.getUserInfo().getPhone());
        // a new account has no password: the server asks for one (pop "1") and the card moves to set it
        assertTrue(step() instanceof CardPasswordSetFragment);
        ((EditText) step().getView().findViewById(R.id.login_phone_password)).setText("abc12345");
        step().getView().findViewById(R.id.submit).performClick();
        await("password set", () -> "abc12345".equals(server.passwordOf(PHONE)));
        await("card finished", () -> controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void wrongCodeShowsTheServersErrorAndStaysOnTheCodeStep() throws Exception {
        open();
        enterPhone(CardCodeFragment.class);
        String code = server.lastSmsCode(PHONE);
        enterCode(code.equals("1111") ? "2222" : "1111");
        TextView pop = controller.get().findViewById(R.id.login_err_pop);
        await("error shown", () -> "验证码错误".contentEquals(pop.getText()));

        assertTrue(step() instanceof CardCodeFragment);
        assertFalse(LoginFacade.isLoginNow());
    }
}
