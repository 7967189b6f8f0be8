/*
 * Pre-fills the stored phone, and on login saves the typed phone, with spaces removed, to
 * PhoneUtils before the base class's password request. The answer is posted to the main thread.
 * Errno 0 passes through an optional FurtherAuthListener before finishing; -428 fetches an SMS
 * code and then moves to the code page or the captcha page; any other errno is shown inline in
 * mErrorText. loginStartWithUI and loginStopWithUI bracket each request by disabling the button
 * and showing the progress dialog, then undoing both.
 */
package com.didi.one.login.fullpagedriver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.didi.one.login.CoreController;
import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.base.CodeBaseFragment;
import com.didi.one.login.base.PasswordLoginBaseFragment;
import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.FurthAuthCallback;
import com.didi.one.login.store.FurtherAuthListener;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.UiThreadHandler;

/**
 * Driver password login, the first page of the driver login (state 3). A password the server accepts signs in;
 * when the server wants an SMS code too (-428), the code page completes the login with the same password; a driver
 * without a password ("forgot") verifies identity (state 6) to get in and set one.
 */
public class PasswordLoginFragment4Driver extends PasswordLoginBaseFragment {

    private TextView mErrorText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.one_login_layout_f_password_login_full_page_driver, container, false);
        initBaseView(v, R.id.actv_phone_number, R.id.login_phone_password, R.id.login_forgot, R.id.submit,
                R.id.login_showPassWord_btn);
        mErrorText = v.findViewById(R.id.tv_error);
        // Filled from the phone PhoneUtils already holds, so a return to this page shows the last
        // phone saved by login().
        mPhoneText.setText(PhoneUtils.getNormalPhone());
        return v;
    }

    private String typedPhone() {
        // The input shows the phone in groups, so spaces are removed: "123 4567 8901" becomes
        // "12345678901".
        return mPhoneText.getText().toString().replaceAll(" ", "");
    }

    @Override
    protected void login() {
        // Saved before the request so the login and every later page read the phone just typed.
        PhoneUtils.setNormalPhone(typedPhone());
        // INVISIBLE rather than GONE, so the error line keeps its space and the layout does not
        // move.
        mErrorText.setVisibility(View.INVISIBLE);
        loginByPassword4Driver();
    }

    @Override
    protected void forgetPwd() {
        if (getActivity() instanceof FragmentSwitcher) {
            Bundle bundle = new Bundle();
            // The forgot path hands the phone on in the arguments only; unlike login(), it does
            // not save it to PhoneUtils.
            bundle.putString("key_special_phone", PhoneUtils.toSpecialPhone(typedPhone()));
            ((FragmentSwitcher) getActivity()).transform(3, 6, bundle);
        }
    }

    @Override
    protected void loginStartWithUI() {
        mLoginBtn.setEnabled(false);
        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_logining), false);
    }

    @Override
    protected void loginStopWithUI() {
        // Posted because it is also called from network callbacks.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoginBtn.setEnabled(true);
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
            }
        });
    }

    /** The store answers on its network thread. */
    @Override
    protected void loginResult(final ResponseInfo info) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    onLoginResult(info);
                } else {
                    // A detached page only restores the button and dismisses the dialog.
                    loginStopWithUI();
                }
            }
        });
    }

    private void onLoginResult(ResponseInfo info) {
        // A null errno becomes -101, which falls to the last branch and shows the server's error.
        int errno = info.getErrno() == null ? -101 : Integer.parseInt(info.getErrno());
        if (errno == 0) {
            FurtherAuthListener furtherAuthListener = LoginStore.getInstance().getFurtherAuthListener();
            if (furtherAuthListener == null) {
                finishLogin();
                return;
            }
            furtherAuthListener.onFurtherAuth(LoginStore.getToken(), new FurthAuthCallback() {
                @Override
                public void onSuccess() {
                    finishLogin();
                }

                @Override
                public void onFailed(int errno, String error) {
                    loginStopWithUI();
                    // A refused further check clears the token and uid that the password login had
                    // stored, so no half-finished login is kept.
                    LoginStore.getInstance().clearToken();
                    LoginStore.getInstance().clearUid();
                    showError(TextUtils.isEmpty(error) ? getString(R.string.one_login_str_login_fail) : error);
                }
            });
        } else if (errno == -428) {
            // The dialog and the disabled button are kept; fetchCode's callback restores them.
            fetchCode();
        } else {
            loginStopWithUI();
            showError(info.getError());
        }
    }

    private void finishLogin() {
        loginStopWithUI();
        ToastHelper.showShortCompleted(mContext, R.string.one_login_str_login_success);
        // The check is needed because onFurtherAuth may answer after the page has been detached.
        if (isAdded() && getActivity() instanceof FinishOrJumpListener) {
            ((FinishOrJumpListener) getActivity()).onFinishOrJump();
        }
    }

    /** Sends the SMS code and moves to the code page, which signs in with the kept password and the code. */
    private void fetchCode() {
        CoreController.doFetchCode(mContext, PhoneUtils.getECountryCode().getCountryCode(),
                GlobalizationController.getInstance().getLocCountry(), true, new CoreController.FetCodeCallback() {
                    @Override
                    public void onSuccess(ResponseInfo info) {
                        // Restored before the isAdded check, so the button and dialog come back
                        // even when no transform follows.
                        loginStopWithUI();
                        int errno = info.getErrno() == null ? -101 : Integer.parseInt(info.getErrno());
                        if (!isAdded() || !(getActivity() instanceof FragmentSwitcher)) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_code_verification_type",
                                CodeBaseFragment.VerificationType.VERIFY_PASSWORD_FOR_DRIVER);
                        // 0 means the code was sent, so the code page opens with
                        // VERIFY_PASSWORD_FOR_DRIVER. 1003 first opens the captcha page with next
                        // state 1; that page passes this bundle on, so the code page still gets
                        // the type.
                        if (errno == 0) {
                            ((FragmentSwitcher) getActivity()).transform(3, 1, bundle);
                        } else if (errno == 1003) {
                            bundle.putInt("key_next_state", 1);
                            ((FragmentSwitcher) getActivity()).transform(3, 5, bundle);
                        } else {
                            showError(info.getError());
                        }
                    }

                    @Override
                    public void onFail() {
                        // A failed request only restores the button and dialog; no message is
                        // shown.
                        loginStopWithUI();
                    }
                });
    }

    /**
     * The message stays visible until the next login() hides it.
     */
    private void showError(String error) {
        mErrorText.setText(error);
        mErrorText.setVisibility(View.VISIBLE);
    }
}
