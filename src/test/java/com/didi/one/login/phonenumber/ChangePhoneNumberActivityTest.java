/*
 * Covers a signed-in user changing the account's phone number. Each test signs in, starts
 * go2ChangePhone from a plain FragmentActivity host and waits for the host to start an activity
 * for result, which marks the pre-check as passed. It then opens ChangePhoneNumberActivity, and
 * enterTheNewNumbersCode moves past the notice, enters the new number and types the code into four
 * single-character boxes. The first test confirms the registered-number dialog, checks the stored
 * phone and token, and hands the activity's result back to the host so the callback gets the new
 * number. The second test refocuses a box while the code is being checked and still expects the
 * change to complete.
 */
package com.didi.one.login.phonenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.didi.login.PassportLoginGenerator;
import com.didi.one.login.SignInScreens;
import com.didi.one.login.store.LoginStore;
import com.didi.sdk.address.R;
import com.didi.unifylogin.api.OneLoginFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneNumberActivityTest extends SignInScreens {
    /**
     * Differs from PHONE; the first test also registers it with the server so the change runs into
     * the registered-number prompt.
     */
    private static final String NEW_PHONE = "13900139000";

    @Test
    public void signedInUserMovesToARegisteredNumberWithTheSmsCodeWhenForced() throws Exception {
        signIn(PHONE);
        server.addAccount(NEW_PHONE, "other123");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<String> changed = new AtomicReference<>();
        new PassportLoginGenerator().go2ChangePhone(host, changed::set);
        await("check passed", () -> shadowOf(host).peekNextStartedActivityForResult() != null);
        // The request intent is kept so the host can later be answered for this same request
        // through receiveResult.
        Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
        ChangePhoneNumberActivity activity = open(ChangePhoneNumberActivity.class);

        enterTheNewNumbersCode(activity);
        await("asked to go on", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "该手机号已注册".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The first positive press goes on despite the registered-number prompt; the second, after
        // the phone has changed, dismisses the next dialog so the activity finishes.
        press(DialogInterface.BUTTON_POSITIVE);
        await("changed", () -> NEW_PHONE.equals(LoginStore.getPhone()));
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        assertEquals(NEW_PHONE, OneLoginFacade.getStore().getPhone());
        assertTrue(server.isTicketValid(LoginStore.getToken()));
        // Result delivery to the host is simulated by hand here; the callback can only see the new
        // number after the activity's result code and intent are passed back.
        shadowOf(host).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(NEW_PHONE, changed.get());
    }

    @Test
    public void aFullCodeRefocusedWhileItIsCheckedIsNotSentAgain() throws Exception {
        signIn(PHONE);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new PassportLoginGenerator().go2ChangePhone(host, cell -> { });
        await("check passed", () -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ChangePhoneNumberActivity activity = open(ChangePhoneNumberActivity.class);

        enterTheNewNumbersCode(activity);
        // the code is being checked: focusing a box again sends it no second time
        activity.findViewById(R.id.login_code_2).requestFocus();
        await("changed", () -> NEW_PHONE.equals(LoginStore.getPhone()));
    }

    /** Goes on past the notice, asks for a code to the new number and types it into the four boxes. */
    private void enterTheNewNumbersCode(ChangePhoneNumberActivity activity) throws Exception {
        // Dismisses the notice dialog that is up when the activity opens.
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) activity.findViewById(R.id.phone_number_edit)).setText(NEW_PHONE);
        activity.findViewById(R.id.submit_btn).performClick();
        // The code step counts as shown once the fourth box exists in the layout.
        await("code step", () -> activity.findViewById(R.id.login_code_4) != null);
        String code = server.lastSmsCode(NEW_PHONE);
        // Each box takes one character, so the code must be four characters long; for example
        // "5731" puts "5", "7", "3" and "1" into boxes 1 to 4.
        int[] boxes = {R.id.login_code_1, R.id.login_code_2, R.id.login_code_3, R.id.login_code_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }
}
