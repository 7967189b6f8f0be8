/*
 * Signs an account in against a local SignInServer through LoginStore, then drives
 * CancelCodePresenter with a CodePage that records what the presenter writes back. A wrong SMS
 * code must keep the account and its ticket and show the server's message. The right code must end
 * the flow with RESULT_OK, make the ticket invalid and remove the stored password. Server answers
 * arrive later, so each step waits with await, which also runs pending main-looper tasks.
 */
package com.didi.unifylogin.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.didi.one.login.LoginFacade;
import com.didi.one.login.store.LoginStore;
import com.didi.unifylogin.api.LoginInitParam;
import com.didi.unifylogin.api.OneLoginFacade;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.view.ability.IVerifyCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class CancelCodePresenterTest {
    private static final String PHONE = "13900139000";

    private SignInServer server;
    private Application app;

    /** The SDK's verify-code page: the code typed, and what the presenter shows on it. */
    private final class CodePage implements IVerifyCodeView {
        /**
         * The messenger carries the phone number and code type 0 for the presenter.
         */
        final FragmentMessenger messenger = new FragmentMessenger().setCell(PHONE).setCodeType(0);
        String code;
        String error;
        /**
         * Null until onFlowFinish, so a null result shows the flow has not ended.
         */
        Integer result;

        @Override
        public FragmentMessenger getMessenger() {
            return messenger;
        }

        @Override
        public void showLoading(String text) {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showError(int resId) {
            // Resolved through the application, so both showError forms store plain text.
            error = app.getString(resId);
        }

        @Override
        public void showError(String text) {
            error = text;
        }

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public void cleanCode() {
            // Sets the empty string, which the wrong-code step asserts.
            code = "";
        }

        @Override
        public void onFlowFinish(int result) {
            this.result = result;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SignInServer().start(0);
        OneLoginFacade.init(app, new LoginInitParam(40028));
        // Signing out with clear keeps a ticket from an earlier test out of LoginStore.
        LoginFacade.loginOutWithClear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds. Each round idles the main looper so
        // callbacks posted there run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so a timeout fails here instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** The SMS code the sign-in server sends the phone (through the login module). */
    private String smsCode() throws InterruptedException {
        // Asks the login module to send a code to PHONE; the code is then read from the server's
        // record, not from any reply.
        LoginStore.getInstance().fetchSMSCode(app, PHONE, 0, "+86", 86, true, null);
        await(() -> server.lastSmsCode(PHONE) != null);
        return server.lastSmsCode(PHONE);
    }

    @Test
    public void signedInAccountIsDeletedWithTheSmsCodeAWrongCodeShowsTheServersError() throws Exception {
        // The account gets a password, so passwordOf can show its removal after the cancel.
        server.addAccount(PHONE, "secret88");
        // Signing in with an SMS code yields the ticket that the cancel must make invalid.
        LoginStore.getInstance().fetchTokenV2(app, smsCode(), PHONE, "39.9", "116.3", 0, "+86", 86, null);
        await(LoginFacade::isLoginNow);
        String ticket = LoginStore.getToken();

        // A second code is fetched for the cancel itself.
        String code = smsCode();
        CodePage page = new CodePage();
        CancelCodePresenter presenter = new CancelCodePresenter(page, app);
        // Picked to differ from the real code: 1111, unless that is the code, then 2222.
        page.code = code.equals("1111") ? "2222" : "1111";
        presenter.nextOperate();
        await(() -> page.error != null);
        // 验证码错误 is the server's message passed through. cleanCode emptied the field and no result
        // was reported.
        assertEquals("验证码错误", page.error);
        assertEquals("", page.code);
        assertNull(page.result);
        // The wrong code leaves the ticket valid.
        assertTrue(server.isTicketValid(ticket));

        page.code = code;
        presenter.nextOperate();
        await(() -> page.result != null);
        assertEquals(Activity.RESULT_OK, (int) page.result);
        // After the right code, the ticket no longer works and the account's password is gone.
        assertFalse(server.isTicketValid(ticket));
        assertNull(server.passwordOf(PHONE));
    }
}
