/*
 * Provides the shared logic for setting a password: initBaseView wires the password field, the
 * visibility toggle and a submit view that the watcher enables only while the password is
 * complete. On submit, setPassword checks the network, calls settingStartWithUI, fetches a public
 * key, encrypts the trimmed password with Crytor and sends it with LoginStore.setPassword. On
 * success it shows a toast and, if the hosting activity implements FinishOrJumpListener, calls
 * onFinishOrJump. Every error path calls settingStopWithUI. For the driver type, an analytics
 * event records the outcome of the key fetch.
 */
package com.didi.one.login.base;

import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.Crytor;
import com.didi.one.login.util.PasswordWatcher;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.utils.OmegaUtil;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordBaseFragment extends Fragment {

    private static final String TAG = "SetPasswordBaseFragment";

    public enum SetPasswordType {
        CARD(0),
        FULL_PAGE_GUIDE(1),
        FULL_PAGE_DRIVER(2);
        private int type;

        SetPasswordType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

    }

    protected Context mContext;

    /**
     * No default: without arguments it stays null, so the FULL_PAGE_DRIVER checks simply fail and
     * no analytics events are sent.
     */
    protected SetPasswordType mType;

    protected ImageView mPwdModeBtn;

    protected EditText mPasswordText;

    protected TextView mSettingPwdTextView;


    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context.getApplicationContext();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = (SetPasswordType) bundle.getSerializable("key_set_password_type");
        }
    }

    protected boolean mShowPwd;

    protected void initBaseView(View passwordView, int passwordId, int modelId, int pwdBtnId) {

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
                // The submit view's enabled state mirrors the watcher's completeness verdict, so
                // an incomplete password cannot be submitted by click.
                if (isComplete) {
                    mSettingPwdTextView.setEnabled(true);
                } else {
                    mSettingPwdTextView.setEnabled(false);
                }
            }
        });
        mPasswordText.addTextChangedListener(passwordWatcher);

        mPwdModeBtn = passwordView.findViewById(modelId);
        mPwdModeBtn.setOnClickListener(new PasswordModeListener());

        //设置密码
        mSettingPwdTextView = passwordView.findViewById(pwdBtnId);
        mSettingPwdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before encryption, so " abc123 " is sent as "abc123"; the
                // login fragment sends its text untrimmed.
                final String password = mPasswordText.getText().toString().trim();
                setPassword(password);
            }
        });

    }

    class PasswordModeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mShowPwd) {
                int index = mPasswordText.getSelectionEnd();
                mPasswordText.setTransformationMethod(new PasswordTransformationMethod());
                mPasswordText.setSelection(index);
                // Sets the icon through setImageResource, whereas the login fragment's toggle sets
                // the background.
                mPwdModeBtn.setImageResource(R.drawable.one_login_img_pwd_hide);
                mShowPwd = false;
            } else {
                int index = mPasswordText.getSelectionEnd();
                mPasswordText.setTransformationMethod(null);
                mPasswordText.setSelection(index);
                mPwdModeBtn.setImageResource(R.drawable.one_login_img_pwd_show);
                mShowPwd = true;
                if (mType == SetPasswordType.FULL_PAGE_DRIVER) {
                    OmegaUtil.sendEvent("tone_d_x_setpspt_clear_ck");
                }
            }
        }
    }

    protected void settingStartWithUI() {
    }

    protected void settingStopWithUI() {
    }

    /**
     * 设置密码
     *
     * @param password 明文密码
     */
    private void setPassword(final String password) {

        // getActivity() is used without an isAdded check, so this relies on the click arriving
        // while the fragment is attached.
        if (!Utils.isNetworkConnected(getActivity().getApplicationContext())) {
            ToastHelper.showShortInfo(getActivity().getApplicationContext(), R.string.one_login_str_net_work_fail);
            return;
        }

        settingStartWithUI();

        LoginStore.getInstance().fetchPublicKey(mContext,
                PhoneUtils.getNormalPhone(), LoginStore.getLat(), LoginStore.getLng(), 0,PhoneUtils.getECountryCode().getCountryCode() ,GlobalizationController.getInstance().getLocCountry(), new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo info) {
                // A null errno maps to -101 and is treated as a server error, which shows
                // info.getError() and re-enables the UI.
                int errno = info.getErrno() == null ? -101 : Integer.valueOf(info.getErrno());
                if (errno != 0) {
                    //服务端报错，设置按钮可用
                    ToastHelper.showShortError(mContext, info.getError());
                    settingStopWithUI();
                } else {
                    String pubkey = info.getPubkey();
                    String rsakey = info.getRsakey();
                    String encryptPassword;
                    try {
                        encryptPassword = Crytor.encodePassword(pubkey, password);
                    } catch (Exception ex) {
                        // An encryption failure only logs and resets the UI; unlike the
                        // server-error paths, it shows no toast.
                        Log.d(TAG, ex.getMessage(), ex);
                        settingStopWithUI();
                        return;
                    }
                    LoginStore.getInstance().setPassword(mContext, PhoneUtils.getNormalPhone(), encryptPassword, rsakey,
                            LoginStore.getLat(), LoginStore.getLng(), 0,  PhoneUtils.getECountryCode().getCountryCode() ,GlobalizationController.getInstance().getLocCountry(), new ResponseListener<ResponseInfo>() {
                                @Override
                                public void onSuccess(ResponseInfo info) {
                                    int errno = info.getErrno() == null ? -101 : Integer.valueOf(info.getErrno());
                                    if (errno != 0) {
                                        //服务端报错，设置按钮可用
                                        ToastHelper.showShortError(mContext, info.getError());
                                        settingStopWithUI();
                                    } else {
                                        // settingStopWithUI is not called on success; the flow
                                        // hands over to the activity callback instead.
                                        ToastHelper.showShortCompleted(mContext, mContext.getString(R.string.one_login_str_setpw_suc));

                                        // isAdded is checked before getActivity() because this
                                        // response can arrive after the fragment is detached.
                                        if (isAdded() && getActivity() instanceof FinishOrJumpListener) {
                                            ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                                        }
                                    }
                                }

                                @Override
                                public void onFail(Throwable t) {
                                    ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                                    settingStopWithUI();
                                }
                            });
                }

                // Runs after either branch and uses the errno from the key fetch, not from
                // setPassword. For example, errno 0 sends status 1 with reason 0, and a missing
                // errno sends status 0 with reason -101.
                if (mType == SetPasswordType.FULL_PAGE_DRIVER) {

                    int status = errno == 0 ? 1 : 0;
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("status", status);
                    map.put("reason", errno);
                    OmegaUtil.sendEvent("tone_d_x_setpspt_ok_ck", map);
                }
            }

            @Override
            public void onFail(Throwable t) {
                // A transport failure on the key request toasts through the application context
                // and resets the UI, with no analytics event.
                ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                settingStopWithUI();
            }
        });
    }

}
