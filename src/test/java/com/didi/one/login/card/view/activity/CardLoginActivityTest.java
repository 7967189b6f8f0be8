/*
 * Robolectric tests of the card login flow, opened through the unified-login action as the app
 * opens it, against a local sign-in server. setUp initialises the unified login with a fixed
 * location listener and clears all cached login state. Each test builds CardLoginActivity from the
 * intent that the action recorded and walks its fragment steps (phone, captcha, code, password) by
 * typing into views and tapping. await lets network replies and delayed posts arrive. The asserts
 * check what the screens show and what the server and LoginStore hold afterwards, such as tickets,
 * the KD token, broadcasts and the activity result.
 */
package com.didi.one.login.card.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.didi.one.login.SignInScreens.await;
import static com.didi.one.login.SignInScreens.loginOutcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.didi.one.login.LoginFacade;
import com.didi.one.login.card.view.component.CardCodeInputView;
import com.didi.one.login.card.view.fragment.CardCaptchaFragment;
import com.didi.one.login.card.view.fragment.CardCodeFragment;
import com.didi.one.login.card.view.fragment.CardPasswordLoginFragment;
import com.didi.one.login.card.view.fragment.CardPasswordSetFragment;
import com.didi.one.login.card.view.fragment.CardPhoneFragment;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.PhoneUtils;
import com.didi.sdk.address.R;
import com.didi.sdk.view.dialog.AlertDialogFragment;
import com.didi.unifylogin.api.LoginInitParam;
import com.didi.unifylogin.api.OneLoginFacade;
import com.didi.unifylogin.listener.LoginListeners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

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
        // as the app's login generator does: the unified-login stand-in over the login module
        LoginInitParam param = new LoginInitParam(40028);
        // These fixed coordinates reach LoginStore. open checks the latitude to confirm the
        // listener was read.
        param.locationListener = new LoginListeners.LocationListener() {
            @Override
            public String getMapType() {
                return "soso";
            }

            @Override
            public double getLat() {
                return 39.9;
            }

            @Override
            public double getLng() {
                return 116.3;
            }

            @Override
            public int getCityId() {
                return 1;
            }

            @Override
            public int getUtcOffset() {
                return -1;
            }
        };
        OneLoginFacade.init(app, param);
        // Logging out and clearing each listed cache key means every test starts signed out, with
        // no token, ids or phone left from a previous test.
        LoginFacade.loginOutWithClear();
        for (String key : new String[]{LoginStore.CACHE_KEY_TOKEN, LoginStore.CACHE_KEY_UID, LoginStore.CACHE_KEY_PID,
                LoginStore.CACHE_KEY_KD_TOKEN, LoginStore.CACHE_KEY_POP, LoginStore.CACHE_KEY_PHONE}) {
            LoginStore.getInstance().clearAll(key);
        }
    }

    @After
    public void tearDown() {
        // A test that destroyed the activity itself sets controller to null, so it is not
        // destroyed twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private Fragment step() {
        // The current step is whichever fragment sits in the container. Tests use it to check
        // which screen the card moved to.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
    }

    /** Opens the card login the way the app does, through the unified-login action. */
    private void open() {
        // Under Robolectric, go2Login only records a start intent, and the activity is built from
        // it below.
        OneLoginFacade.getAction().go2Login(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CardLoginActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(CardLoginActivity.class, intent).setup();
        // The latitude 39.9 from the listener set in setUp is already stored as a string when the
        // card opens.
        assertEquals("39.9", LoginStore.getLat());
    }

    /** Phone step: types the phone and taps Next, then waits for the given step. */
    private void enterPhone(Class<? extends Fragment> next) throws InterruptedException {
        Activity activity = controller.get();
        assertTrue(step() instanceof CardPhoneFragment);
        ((EditText) activity.findViewById(R.id.login_phone_number)).setText(PHONE);
        activity.findViewById(R.id.submit).performClick();
        // The wait also requires the step's view, because a fragment can be attached before its
        // view exists, and the lookups that follow would then fail.
        await(next.getSimpleName(), () -> next.isInstance(step()) && step().getView() != null);
    }

    /**
     * Only sets the text on the current step's input. The tests then wait for the result with no
     * submit tap.
     */
    private void enterCode(String code) {
        ((CardCodeInputView) step().getView().findViewById(R.id.code_input)).setText(code);
    }

    @Test
    public void smsLoginRunsTheWholeChainAndSetsThePasswordTheServerAsksFor() throws Exception {
        // Holds the token passed to the unified-login success listener, which is compared with the
        // stored ticket later.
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
        // A phone with no account on the server goes to the code step. A phone added with a
        // password goes to password login, as a later test shows.
        enterPhone(CardCodeFragment.class);
        String code = server.lastSmsCode(PHONE);
        assertNotNull(code);

        enterCode(code);
        await("KD token", () -> LoginStore.getKDToken() != null);
        // Success is also announced by a broadcast with this action name, and the wait polls
        // Robolectric's list of sent broadcasts.
        await("login broadcast", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "action_login_suscess".equals(i.getAction())));

        // the app reads the same login state through its own facade
        assertTrue(com.garvilix.delta.workbench.login.LoginFacade.isLoginNow());
        // The stored token must be a ticket that the server issued and still accepts.
        assertTrue(server.isTicketValid(LoginStore.getToken()));
        assertEquals(LoginStore.getToken(), loggedIn.get());
        // The unified-login store and the login module's user info must both hold the phone that
        // signed in.
        assertEquals(PHONE, OneLoginFacade.getStore().getPhone());
        assertEquals(PHONE, LoginStore.getUserInfo().getPhone());
        // a new account has no password: the server asks for one (pop "1") and the card moves to set it
        assertTrue(step() instanceof CardPasswordSetFragment);
        ((EditText) step().getView().findViewById(R.id.login_phone_password)).setText("abc12345");
        // Submitting the password form sends the new password, and the server records it for the
        // phone.
        step().getView().findViewById(R.id.submit).performClick();
        await("password set", () -> "abc12345".equals(server.passwordOf(PHONE)));
        // Setting the password completes the chain, and the card finishes with RESULT_OK.
        await("card finished", () -> controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void wrongCodeShowsTheServersErrorAndStaysOnTheCodeStepClosingCancels() throws Exception {
        // Starts recording unified-login events before the card opens, so that an early event is
        // not missed.
        AtomicReference<String> outcome = loginOutcome();
        open();
        enterPhone(CardCodeFragment.class);
        String code = server.lastSmsCode(PHONE);
        // The wrong code is chosen so that it cannot match: 2222 when the server sent 1111, and
        // 1111 in every other case.
        enterCode(code.equals("1111") ? "2222" : "1111");
        TextView pop = controller.get().findViewById(R.id.login_err_pop);
        await("error shown", () -> "验证码错误".contentEquals(pop.getText()));

        // After the error, the card stays on the code step, is not signed in and has reported no
        // outcome yet.
        assertTrue(step() instanceof CardCodeFragment);
        assertFalse(LoginFacade.isLoginNow());
        assertNull(outcome.get());

        controller.get().findViewById(R.id.login_cancel_btn).performClick();
        // The cancel event is checked only after the activity is destroyed, so either the close
        // tap or the teardown may deliver it. Setting controller to null keeps tearDown from
        // destroying it again.
        controller.pause().stop().destroy();
        controller = null;
        assertEquals("cancel", outcome.get());
    }

    @Test
    public void passwordLoginRejectsAWrongPasswordWithTheServersErrorThenSignsIn() throws Exception {
        // With an account and password on the server, the phone step leads to password login
        // instead of the code step.
        server.addAccount(PHONE, "secret88");
        open();
        enterPhone(CardPasswordLoginFragment.class);
        View page = step().getView();
        EditText password = page.findViewById(R.id.login_phone_password);
        password.setText("wrong999");
        page.findViewById(R.id.submit).performClick();
        TextView pop = controller.get().findViewById(R.id.login_err_pop);
        // The server's error appears in the error pop, and the card stays signed out.
        await("error shown", () -> "密码错误".contentEquals(pop.getText()));
        assertFalse(LoginFacade.isLoginNow());

        // The same page and field are reused after the error, so the correct password signs in
        // from there.
        password.setText("secret88");
        page.findViewById(R.id.submit).performClick();
        await("card finished", () -> controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(server.isTicketValid(LoginStore.getToken()));
        // The KD token can arrive after the card has finished, so it is awaited separately.
        await("KD token", () -> LoginStore.getKDToken() != null);
        // the app reads the same country code as after a code sign-in
        assertEquals("+86", com.garvilix.delta.workbench.login.LoginFacade.getCountryCode());
    }

    @Test
    public void aResentCodeThatDidNotGetThroughIsOfferedByVoiceAndSignsIn() throws Exception {
        open();
        enterPhone(CardCodeFragment.class);
        // Runs 61 s of looper time so the resend wait has passed and the retry tap is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        step().getView().findViewById(R.id.login_retry).performClick();
        AtomicReference<AlertDialogFragment> voice = new AtomicReference<>();
        // The voice offer is an AlertDialogFragment. The search repeats each round until the
        // fragment is added and its dialog has been built.
        await("voice dialog", () -> {
            controller.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof AlertDialogFragment).findFirst()
                    .ifPresent(f -> voice.set((AlertDialogFragment) f));
            return voice.get() != null && voice.get().getDialog() != null;
        });
        assertEquals("短信未能送达，是否接听语音验证码？", voice.get().getMessage().toString());

        ((AlertDialog) voice.get().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming asks for a voice code. The toast with the call tip shows the request went
        // out.
        await("voice code sent", () -> app.getString(R.string.one_login_str_didi_call_tip)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Entering the server's latest code signs in, so the voice request left a code there too.
        enterCode(server.lastSmsCode(PHONE));
        await("signed in", LoginFacade::isLoginNow);
        assertTrue(server.isTicketValid(LoginStore.getToken()));
    }

    @Test
    public void captchaStepWhenTheServerAsksThenTheCodeIsSent() throws Exception {
        // requireCaptcha makes the phone step lead to a captcha and hold back the SMS code, as the
        // null check below confirms.
        server.requireCaptcha(PHONE);
        open();
        enterPhone(CardCaptchaFragment.class);
        assertNull(server.lastSmsCode(PHONE));
        await("captcha image", () -> server.lastCaptcha(PHONE) != null);
        CardCodeInputView input = step().getView().findViewById(R.id.captcha_input);
        // Same rule as for codes: the answer given is one that cannot match the captcha the server
        // last issued.
        input.setText(server.lastCaptcha(PHONE).equals("1111") ? "2222" : "1111");
        TextView pop = controller.get().findViewById(R.id.login_err_pop);
        await("error shown", () -> "图片验证码错误".contentEquals(pop.getText()));
        assertTrue(step() instanceof CardCaptchaFragment);

        // The server's current captcha is read again, because a wrong answer can bring a new one.
        await("new captcha image", () -> server.lastCaptcha(PHONE) != null);
        input.setText(server.lastCaptcha(PHONE));
        // A correct answer sends the SMS code and moves the card to the code step.
        await("code step", () -> step() instanceof CardCodeFragment && step().getView() != null);
        assertNotNull(server.lastSmsCode(PHONE));
    }

    /** Code step: waits the 20 s after which "not received" shows, and returns it. */
    private View codeNotReceived() throws InterruptedException {
        open();
        enterPhone(CardCodeFragment.class);
        View notReceived = step().getView().findViewById(R.id.login_code_not_received);
        // The control is hidden at first and shown after 21 s of looper time, which is past the 20
        // s wait.
        assertEquals(View.GONE, notReceived.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.VISIBLE, notReceived.getVisibility());
        return notReceived;
    }

    @Test
    public void codeNotReceivedSendsTheServerCodeBySmsAndSignsInOnceItArrives() throws Exception {
        codeNotReceived().performClick();
        AtomicReference<Intent> sms = new AtomicReference<>();
        // The tap opens an SMS app, and the loop polls the started-activity queue until that
        // intent appears.
        await("SMS app opened", () -> {
            sms.set(shadowOf(app).getNextStartedActivity());
            return sms.get() != null;
        });
        assertEquals(Intent.ACTION_SENDTO, sms.get().getAction());
        assertEquals(Uri.parse("smsto:10690000"), sms.get().getData());
        // This body is sent on to the server below, as if the user had sent the message.
        String content = sms.get().getStringExtra("sms_body");

        // back from the SMS app before the message reached the server: the login is retried every 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pausing and resuming acts as the return from the SMS app, which starts the login
        // retries. The server has no message yet, so the first try fails.
        controller.pause().resume();
        // The real sleep gives the background request time to answer before the looper runs its
        // reply.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginFacade.isLoginNow());
        // Once the server has the message, each wait round runs one second of looper time, so the
        // next 3 s retry fires and succeeds.
        server.receiveSms(PHONE, content);
        await("signed in", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return LoginFacade.isLoginNow();
        });
        assertTrue(server.isTicketValid(LoginStore.getToken()));
    }

    @Test
    public void codeNotReceivedRefusedByTheServerEndsTheWaitWithAMessage() throws Exception {
        View notReceived = codeNotReceived();
        // a number the server gives no upstream code for
        PhoneUtils.setNormalPhone("1380013");
        notReceived.performClick();
        // The loading dialog appears right after the tap and must close when the refusal arrives,
        // and the send-failed toast follows.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await("wait ended", () -> !loading.isShowing());
        assertEquals(app.getString(R.string.one_login_str_send_faild), ShadowToast.getTextOfLatestToast());
    }

    /** Signs in through the card's SMS path. */
    private void signIn() throws Exception {
        open();
        enterPhone(CardCodeFragment.class);
        enterCode(server.lastSmsCode(PHONE));
        await("KD token", () -> LoginStore.getKDToken() != null);
    }

    @Test
    public void logoutClearsTheStoreEndsTheTicketAndBroadcasts() throws Exception {
        signIn();
        String ticket = LoginStore.getToken();
        // Logging out must clear the unified-login store and LoginStore and broadcast the logout
        // action.
        OneLoginFacade.getAction().loginOut(app);

        assertFalse(OneLoginFacade.getStore().isLoginNow());
        assertNull(LoginStore.getUid());
        assertNull(LoginStore.getKDToken());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action_login_out".equals(i.getAction())));
        // The server ends the ticket after the local clear, so this check waits instead of
        // asserting at once.
        await("ticket ended", () -> !server.isTicketValid(ticket));
    }

    @Test
    public void tokenRefreshSwapsTheTicketAtMostEveryTwoMinutes() throws Exception {
        signIn();
        String old = LoginStore.getToken();
        AtomicReference<String> errno = new AtomicReference<>();
        ResponseListener<ResponseInfo> listener = new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo response) {
                errno.set(response.getErrno());
            }

            @Override
            public void onFail(Throwable throwable) {
                errno.set("fail " + throwable);
            }
        };
        // just signed in: too early to refresh
        LoginFacade.refreshToken(app, listener);
        Thread.sleep(300);
        assertNull(errno.get());

        // The last refresh time is set to TOKEN_EXPIRE_TIME plus one second before now. With the
        // clock at t ms, the stored value is t − TOKEN_EXPIRE_TIME − 1000, so the next call is
        // past the limit and goes to the server.
        LoginStore.getInstance().putAndSave(app, LoginStore.CACHE_KEY_TOKEN_REFRESH_TIME,
                String.valueOf(System.currentTimeMillis() - LoginStore.TOKEN_EXPIRE_TIME - 1000));
        LoginFacade.refreshToken(app, listener);
        await("refreshed", () -> errno.get() != null);
        // An errno of "0" means the server accepted the refresh and issued a different ticket.
        assertEquals("0", errno.get());
        assertNotEquals(old, LoginStore.getToken());
        assertTrue(server.isTicketValid(LoginStore.getToken()));
        // After the swap, the server no longer accepts the old ticket.
        assertFalse(server.isTicketValid(old));
    }
}
