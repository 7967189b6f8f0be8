/*
 * Provides the shared logic for password login screens: initBaseView wires the phone field,
 * password field, forget and login buttons and the visibility toggle to protected hooks that
 * subclasses override. A login runs as two chained async requests. fetchPublicKey returns a public
 * key and an rsakey, the typed password is encrypted with Crytor against that key, and then
 * passwordLogin or passwordLogin4Driver is sent. The second response goes to loginResult.
 * loginStartWithUI runs before the first request, and every error path calls loginStopWithUI.
 * initBaseView must run before either login method, because both read mPasswordText.
 */
package com.didi.one.login.base;

import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.Crytor;
import com.didi.one.login.util.PasswordUtils;
import com.didi.one.login.util.PasswordWatcher;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.util.PhoneWatcher;
import com.didi.one.login.utils.OmegaUtil;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;

public class PasswordLoginBaseFragment extends Fragment {

    public static final String TAG = "PasswordLoginBaseFragment";

    /**
     * Layout variants passed in through the fragment arguments; this class only checks for
     * FULL_PAGE_DRIVER, to send an analytics event from the visibility toggle.
     */
    public enum PasswordLoginType {
        CARD(0),
        FULL_PAGE_GUIDE(1),
        FULL_PAGE_DRIVER(2);
        private int type;

        PasswordLoginType(int i) {
            type = i;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Application context, not the Activity, set in onAttach; the driver flow uses it for the
     * network check and toasts even after the fragment is detached.
     */
    protected Context mContext;

    /**
     * Defaults to CARD, but onCreate overwrites it with the "key_password_login_type" argument
     * whenever a bundle exists, which leaves it null if the bundle lacks that key.
     */
    protected PasswordLoginType mType = PasswordLoginType.CARD;

    protected AutoCompleteTextView mPhoneText;
    protected EditText mPasswordText;

    protected TextView mLoginBtn;

    protected TextView mForgetBtn;

    protected ImageView mPwdModeBtn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context.getApplicationContext();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = (PasswordLoginType) bundle.getSerializable("key_password_login_type");
        }
    }

    /**
     * Each id is looked up inside passwordView, so all five views must exist in that layout. The
     * listeners only forward to the protected hooks, so subclasses react by overriding those hooks
     * rather than adding their own listeners.
     */
    protected void initBaseView(View passwordView, int phoneId, int passwordId, int forgetPwdId, int loginBtn, int pwdModeId) {
        mPhoneText = passwordView.findViewById(phoneId);
        // The watcher is built with the current country code from PhoneUtils and reports error,
        // clear and completion states as the user types.
        PhoneWatcher phoneWatcher = new PhoneWatcher(
                PhoneUtils.getECountryCode(), mPhoneText);
        phoneWatcher.setPhoneStatusListener(new PhoneWatcher.PhoneStatusListener() {
            @Override
            public void onShowPhoneError() {
                showPhoneError();
            }

            @Override
            public void onClearPhoneError() {
                clearPhoneError();
            }

            @Override
            public void onPhoneComplete(boolean isComplete) {
                inputPhoneComplete(isComplete);
            }
        });
        mPhoneText.addTextChangedListener(phoneWatcher);

        mPasswordText = passwordView.findViewById(passwordId);
        PasswordWatcher passwordWatcher = new PasswordWatcher();
        passwordWatcher.setPasswordStatusListener(new PasswordWatcher.PasswordStatusListener() {
            @Override
            public void onShowPasswordError() {
            }

            @Override
            public void onClearPasswordError() {
            }

            @Override
            public void onPasswordComplete(boolean isComplete) {
            }
        });
        mPasswordText.addTextChangedListener(passwordWatcher);

        mForgetBtn = passwordView.findViewById(forgetPwdId);
        mForgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPwd();
            }
        });

        mLoginBtn = passwordView.findViewById(loginBtn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        mPwdModeBtn = passwordView.findViewById(pwdModeId);
        mPwdModeBtn.setOnClickListener(new PasswordModeListener());

    }

    /**
     * False means the password is masked; only PasswordModeListener flips it, so the first click
     * reveals the text.
     */
    private boolean mShowPwd;

    class PasswordModeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mShowPwd) {
                // The cursor position is read before the transformation method is swapped and
                // restored right after, so toggling keeps the cursor where the user left it.
                int index = mPasswordText.getSelectionEnd();
                mPasswordText.setTransformationMethod(new PasswordTransformationMethod());
                mPasswordText.setSelection(index);
                mPwdModeBtn.setBackgroundResource(R.drawable.one_login_img_pwd_hide);
                mShowPwd = false;
            } else {
                int index = mPasswordText.getSelectionEnd();
                // A null transformation method shows the password as plain text.
                mPasswordText.setTransformationMethod(null);
                mPasswordText.setSelection(index);
                mPwdModeBtn.setBackgroundResource(R.drawable.one_login_img_pwd_show);
                mShowPwd = true;
                if (mType == PasswordLoginType.FULL_PAGE_DRIVER) {
                    OmegaUtil.sendEvent("tone_d_x_fulllogin_clear_ck");
                }

            }
        }
    }


    // UI操作

    /**
     * 输入账号 合法
     *
     * @param isComplete 是否输入完整
     */
    protected void inputPhoneComplete(boolean isComplete) {
    }

    /**
     * Empty hooks called by the phone watcher set up in initBaseView; subclasses override them to
     * update error and button state.
     */
    protected void clearPhoneError() {
    }

    protected void showPhoneError() {
    }


    protected void inputPasswordComplete(boolean isComplete) {
    }

    protected void clearPasswordError() {
    }

    protected void showPasswordError() {
    }


    /**
     * Called from the forget and login button clicks; subclasses decide what happens, for example
     * by calling loginByPassword.
     */
    protected void forgetPwd() {
    }

    protected void login() {
    }


    /**
     * 开始密码登录
     */
    protected void loginStartWithUI() {

    }

    /**
     * 密码登录结束
     */
    protected void loginStopWithUI() {

    }

    /**
     * Receives the raw passwordLogin response. Its errno is not checked before this call, so an
     * override must inspect it and also end the progress UI.
     */
    protected void loginResult(ResponseInfo info) {
    }

    /**
     * 密码登录
     */
    protected void loginByPassword() {
        // Guards the getActivity() call below, which would return null on a detached fragment.
        if (!isAdded()) {
            return;

        }

        if (!Utils.isNetworkConnected(getActivity().getApplicationContext())) {
            ToastHelper.showShortInfo(getActivity().getApplicationContext(), R.string.one_login_str_net_work_fail);
            return;
        }

        //密码登陆相关
        final String password = mPasswordText.getText().toString();
        // Runs only after the network check passes; from here every path ends in loginStopWithUI,
        // loginResult or, when detached, a dialog dismissal.
        loginStartWithUI();

        // First request: fetches the encryption keys for the normalized phone, sending location,
        // country code and locale country.
        LoginStore.getInstance().fetchPublicKey(mContext,
                PhoneUtils.getNormalPhone(), LoginStore.getLat(), LoginStore.getLng(), 0,PhoneUtils.getECountryCode().getCountryCode() ,GlobalizationController.getInstance().getLocCountry(), new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo info) {
                if (!isAdded()) {
                    loginStopWithUI();
                    return;

                }
                // A missing errno becomes -101 so it counts as an error; "0" proceeds to
                // encryption, and any other value such as "-101" toasts info.getError().
                int errno = info.getErrno() == null ? -101 : Integer.valueOf(info.getErrno());
                if (errno != 0) {
                    loginStopWithUI();
                    ToastHelper.showShortError(getActivity(), info.getError());
                } else {
                    //密码输入登陆相关
                    String pubkey = info.getPubkey();
                    String rsakey = info.getRsakey();
                    // Both keys are persisted through LoginStore; the driver variant keeps the
                    // rsakey in PasswordUtils instead.
                    LoginStore.getInstance().putAndSave(mContext, "pubkey", pubkey);
                    LoginStore.getInstance().putAndSave(mContext, "rsakey", rsakey);
                    String encryptPassword;
                    // If encryption throws, the exception is logged, the UI is reset, and a
                    // generic send-failed toast is shown before returning without a second
                    // request.
                    try {
                        encryptPassword = Crytor.encodePassword(pubkey, password);
                    } catch (Exception ex) {
                        Log.d("loginbypw", ex.getMessage(), ex);
                        loginStopWithUI();
                        ToastHelper.showShortError(getActivity(), R.string.one_login_str_send_faild);
                        return;
                    }

                    // The rsakey is sent alongside the ciphertext for the server's use.
                    LoginStore.getInstance().passwordLogin(mContext, PhoneUtils.getNormalPhone(),
                            encryptPassword, rsakey, LoginStore.getLat(), LoginStore.getLng(), 0,PhoneUtils.getECountryCode().getCountryCode() ,GlobalizationController.getInstance().getLocCountry(), new ResponseListener<ResponseInfo>() {

                                @Override
                                public void onSuccess(ResponseInfo info) {
                                    if (!isAdded()) {
                                        // When detached, only the progress dialog is dismissed;
                                        // loginStopWithUI and loginResult are skipped.
                                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                        return;

                                    }
                                    loginResult(info);
                                }

                                @Override
                                public void onFail(Throwable t) {
                                    loginStopWithUI();
                                    ToastHelper.showShortError(getActivity(), R.string.one_login_str_send_faild);
                                }
                            });
                }

            }

            @Override
            public void onFail(Throwable t) {
                // Both branches reset the UI, but the toast is shown only while attached, since it
                // needs getActivity().
                if (!isAdded()) {
                    loginStopWithUI();
                    return;

                }
                loginStopWithUI();
                ToastHelper.showShortError(getActivity(), R.string.one_login_str_send_faild);
            }
        });
    }

    /**
     * 密码登录 司机
     */
    protected void loginByPassword4Driver() {

        // Same two-step flow as loginByPassword with these differences: it uses mContext rather
        // than getActivity() for the network check, it stores the rsakey and ciphertext in
        // PasswordUtils, and it calls passwordLogin4Driver with an empty-string argument and
        // without the 0.
        if (!isAdded()) {
            return;

        }

        if (!Utils.isNetworkConnected(mContext)) {
            ToastHelper.showShortInfo(mContext, R.string.one_login_str_net_work_fail);
            return;
        }

        // 密码登陆相关
        final String password = mPasswordText.getText().toString();

        loginStartWithUI();

        LoginStore.getInstance().fetchPublicKey(mContext, PhoneUtils.getNormalPhone(),
                LoginStore.getLat(), LoginStore.getLng(), 0,PhoneUtils.getECountryCode().getCountryCode() ,GlobalizationController.getInstance().getLocCountry(), new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo info) {
                if (!isAdded()) {
                    loginStopWithUI();
                    return;

                }
                int errno = info.getErrno() == null ? -101 : Integer.valueOf(info.getErrno());
                if (errno != 0) {
                    loginStopWithUI();
                    ToastHelper.showShortError(getActivity(), info.getError());
                } else {


                    // 密码输入登陆相关
                    String pubkey = info.getPubkey();
                    String rsakey = info.getRsakey();

                    PasswordUtils.setRsaKey(rsakey);

                    String encryptPassword;
                    try {

                        encryptPassword = Crytor.encodePassword(pubkey, password);
                        // The encrypted password is saved only after encryption succeeds; on
                        // failure PasswordUtils keeps whatever it held before.
                        PasswordUtils.setEncryptPassword(encryptPassword);
                    } catch (Exception ex) {
                        Log.d("loginbypw", ex.getMessage(), ex);
                        loginStopWithUI();
                        ToastHelper.showShortError(getActivity(), R.string.one_login_str_send_faild);
                        return;
                    }

                    LoginStore.getInstance().passwordLogin4Driver(mContext, PhoneUtils.getNormalPhone(), encryptPassword, rsakey,"", LoginStore.getLat(), LoginStore.getLng(), PhoneUtils.getECountryCode().getCountryCode() ,GlobalizationController.getInstance().getLocCountry(), new ResponseListener<ResponseInfo>() {

                        @Override
                        public void onSuccess(ResponseInfo info) {
                            // Unlike the non-driver flow, a detached fragment here calls
                            // loginStopWithUI rather than dismissing the dialog directly.
                            if (!isAdded()) {
                                loginStopWithUI();
                                return;

                            }
                            loginResult(info);
                        }

                        @Override
                        public void onFail(Throwable t) {
                            loginStopWithUI();
                            ToastHelper.showShortError(getActivity(), R.string.one_login_str_send_faild);
                        }
                    });
                }

            }

            @Override
            public void onFail(Throwable t) {
                // No isAdded check here; the toast uses mContext, so it still works after
                // detachment.
                loginStopWithUI();
                ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
            }
        });
    }

}
