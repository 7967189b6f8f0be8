/*
 * Drives the full-page guide login end to end under Robolectric, using the stub server, helpers
 * and controller inherited from SignInScreens. Setup switches the login generator into guide mode,
 * opens the activity, submits PHONE and waits until the code fragment has a view; teardown
 * switches the generator back to normal login so later tests are not left in guide mode. One test
 * types the server's last SMS code and expects RESULT_OK, a logged-in state, a valid token and the
 * "success" outcome. The other types a different code and expects the server's error on the code
 * step, then tears the screen down and expects "cancel".
 */
package com.didi.one.login.fullpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.didi.login.PassportLoginGenerator;
import com.didi.one.login.SignInScreens;
import com.didi.one.login.view.CodeInputView;
import com.didi.sdk.address.R;
import com.didi.unifylogin.api.OneLoginFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FullPageLoginActivityTest extends SignInScreens {
    private AtomicReference<String> outcome;
    private FullPageLoginActivity activity;

    @Before
    public void openGuide() throws Exception {
        // The outcome stays null until the flow reports one; the wrong-code test relies on this by
        // asserting null before it closes the screen.
        outcome = loginOutcome();
        new PassportLoginGenerator().startLoginForGuide(app);
        activity = open(FullPageLoginActivity.class);
        ((EditText) activity.findViewById(R.id.actv_phone_number)).setText(PHONE);
        activity.findViewById(R.id.tv_next).performClick();
        // Waiting for a view as well as the fragment type matters, since enterCode and the error
        // lookup both call getView() on the page.
        await("code page", () -> page() instanceof CodeFragment4FP && page().getView() != null);
    }

    @After
    public void normalLogin() {
        new PassportLoginGenerator().startLogin(app);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
    }

    private void enterCode(String code) {
        ((CodeInputView) page().getView().findViewById(R.id.code_input)).setText(code);
    }

    @Test
    public void guideSignsInWithTheSmsCode() throws Exception {
        enterCode(server.lastSmsCode(PHONE));
        await("guide finished", () -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(com.garvilix.delta.workbench.login.LoginFacade.isLoginNow());
        assertTrue(server.isTicketValid(OneLoginFacade.getStore().getToken()));
        assertEquals("success", outcome.get());
    }

    @Test
    public void wrongCodeShowsTheServersErrorOnTheCodeStepAndClosingCancels() throws Exception {
        // Picks a code that always differs from the real one: if the server sent "1111", "2222" is
        // typed; otherwise "1111" is typed.
        enterCode(server.lastSmsCode(PHONE).equals("1111") ? "2222" : "1111");
        TextView error = page().getView().findViewById(R.id.tv_error);
        await("error shown", () -> "验证码错误".contentEquals(error.getText()));
        assertTrue(page() instanceof CodeFragment4FP);
        assertFalse(OneLoginFacade.getStore().isLoginNow());
        assertNull(outcome.get());

        activity.finish();
        // The lifecycle is run through destroy before the check, so "cancel" is asserted only
        // after the screen is fully torn down.
        controller.pause().stop().destroy();
        assertEquals("cancel", outcome.get());
    }
}
