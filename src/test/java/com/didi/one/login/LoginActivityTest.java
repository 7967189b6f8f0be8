/*
 * Robolectric test of the dialog-style LoginActivity, started by the component name that
 * LoginFacade keeps in a private field. The test types the phone and waits for the code step. It
 * enters a wrong code and checks the error message and that no login happened, then enters the
 * server's code and checks the tokens and ticket. The server, the cleared login state and the
 * helpers come from SignInScreens.
 */
package com.didi.one.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.didi.one.login.store.LoginStore;
import com.didi.one.login.view.CodeInputView;
import com.didi.sdk.address.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends SignInScreens {
    @Test
    public void dialogLoginOpenedByNameShowsAWrongCodesErrorThenSignsInWithTheSmsCode() throws Exception {
        // The activity name is private to LoginFacade, so it is read by reflection and the test
        // starts the same component the facade names.
        Field name = LoginFacade.class.getDeclaredField("LOGIN_ACTIVITY");
        name.setAccessible(true);
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), (String) name.get(null)));
        // Fails at once if the name resolves to no declared activity, before open fails on a
        // missing intent.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Under Robolectric, startActivity only records the intent. open builds the activity from
        // that intent.
        LoginActivity activity = open(LoginActivity.class);

        ((EditText) activity.findViewById(R.id.login_phone_number)).setText(PHONE);
        activity.findViewById(R.id.submit).performClick();
        await("code step", () -> step(activity) instanceof CodeFragment && step(activity).getView() != null);
        CodeInputView input = step(activity).getView().findViewById(R.id.code_input);
        String code = server.lastSmsCode(PHONE);
        // Picks a code that cannot equal the real one: 2222 if the server sent 1111, and 1111 in
        // every other case.
        input.setText(code.equals("1111") ? "2222" : "1111");
        TextView pop = activity.findViewById(R.id.login_err_pop);
        await("error shown", () -> "验证码错误".contentEquals(pop.getText()));
        assertTrue(step(activity) instanceof CodeFragment);
        assertFalse(LoginFacade.isLoginNow());

        input.setText(code);
        // Waiting for the KD token lets the asynchronous sign-in finish before the asserts run.
        await("KD token", () -> LoginStore.getKDToken() != null);
        // The workbench's own LoginFacade must see the session that the login module created.
        assertTrue(com.garvilix.delta.workbench.login.LoginFacade.isLoginNow());
        assertTrue(server.isTicketValid(LoginStore.getToken()));
    }

    private static Fragment step(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
    }
}
