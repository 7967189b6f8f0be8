/*
 * Exercises the driver full-page login in three flows: a password sign-in that still asks for an
 * SMS code, the default page when no parameter is given, and a forgotten password that goes
 * through an identity check, a code and a new password. openDriverLogin passes a DriverLoginParam
 * to LoginFacade, opens the activity and fills in the phone. The await(Class) overload waits until
 * the fragment container shows that page with a view, and enterCode uses it before it types the
 * server's last SMS code. assertSignedIn checks that the activity finished with RESULT_OK, that
 * the app reports a login and that the stored token was issued by the stub server.
 */
package com.didi.one.login.fullpagedriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.didi.one.login.LoginFacade;
import com.didi.one.login.SignInScreens;
import com.didi.one.login.param.DriverLoginParam;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.view.CodeInputView;
import com.didi.sdk.address.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullPage4DriverLoginActivityTest extends SignInScreens {
    private static final String ID_CARD = "11010119900101123X";

    private FullPage4DriverLoginActivity activity;

    /**
     * Reading the latitude back through LoginStore right after opening shows the param reached the
     * store; both flows that call this also rely on the phone being filled in here.
     */
    private void openDriverLogin() {
        DriverLoginParam param = new DriverLoginParam();
        param.lat = "39.9";
        param.lng = "116.3";
        LoginFacade.go2LoginActivityForDriver(app, param);
        activity = open(FullPage4DriverLoginActivity.class);
        assertEquals("39.9", LoginStore.getLat());
        ((EditText) activity.findViewById(R.id.actv_phone_number)).setText(PHONE);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
    }

    /**
     * The awaited fragment's simple class name is used as the wait's label, so a timeout names the
     * page that never appeared.
     */
    private void await(Class<? extends Fragment> type) throws InterruptedException {
        await(type.getSimpleName(), () -> type.isInstance(page()) && page().getView() != null);
    }

    private void enterCode() throws InterruptedException {
        await(CodeFragment4Driver.class);
        ((CodeInputView) activity.findViewById(R.id.code_input)).setText(server.lastSmsCode(PHONE));
    }

    private void assertSignedIn() throws InterruptedException {
        await("driver login finished", () -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(com.garvilix.delta.workbench.login.LoginFacade.isLoginNow());
        assertTrue(server.isTicketValid(LoginStore.getToken()));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorThenThePasswordAndTheNewDevicesSmsCodeSignIn() throws Exception {
        // The account is registered with "secret88", so "wrong999" is rejected by the server and
        // the later retry with the real password is accepted.
        server.addAccount(PHONE, "secret88");
        openDriverLogin();
        EditText password = activity.findViewById(R.id.login_phone_password);
        password.setText("wrong999");
        activity.findViewById(R.id.submit).performClick();
        TextView error = activity.findViewById(R.id.tv_error);
        await("error shown", () -> "密码错误".contentEquals(error.getText()));
        // After the error the flow stays on the password page, so the same field and submit button
        // are reused for the retry.
        assertTrue(page() instanceof PasswordLoginFragment4Driver);

        password.setText("secret88");
        activity.findViewById(R.id.submit).performClick();
        // Even the correct password leads to the code page, the new-device SMS step named in the
        // test, before sign-in completes.
        enterCode();
        assertSignedIn();
    }

    @Test
    public void opensOnThePasswordPageWhenStartedWithoutAParam() throws Exception {
        LoginFacade.go2LoginActivityForDriver(app, null);
        activity = open(FullPage4DriverLoginActivity.class);
        await(PasswordLoginFragment4Driver.class);
    }

    @Test
    public void forgottenPasswordPassesTheIdentityStepForTheKnownIdCardThenSetsOne() throws Exception {
        // The server holds ID_CARD for this phone; the first number typed differs only in its last
        // character, so it is a near miss that must fail verification with a toast.
        server.setIdCard(PHONE, ID_CARD);
        openDriverLogin();
        activity.findViewById(R.id.login_forgot).performClick();
        await(IdentityAuthFragment4Driver.class);
        EditText idCard = activity.findViewById(R.id.tv_id_card);
        idCard.setText("110101199001011234");
        activity.findViewById(R.id.tv_verify).performClick();
        await("error shown", () -> "手机号与身份证号不匹配".equals(ShadowToast.getTextOfLatestToast()));

        idCard.setText(ID_CARD);
        activity.findViewById(R.id.tv_verify).performClick();
        enterCode();
        await(SetPasswordFragment4Driver.class);
        ((EditText) activity.findViewById(R.id.login_phone_password)).setText("abc12345");
        activity.findViewById(R.id.submit).performClick();
        // Waiting for the server's stored password before assertSignedIn proves the new password
        // was sent, not only that the screen closed.
        await("password set", () -> "abc12345".equals(server.passwordOf(PHONE)));
        assertSignedIn();
    }
}
