/*
 * Shows an image captcha for the current phone number and verifies the code the user types before
 * the login flow continues. The hosting activity must be a LoginActivity, and the arguments must
 * carry the previous main and secondary states. These states decide the login flag sent to the
 * server, the toast or auto-login flag after success, and the states handed back to transform.
 * Input completion starts one verification at a time, guarded by a flag that every exit path
 * resets. On a server error, the message is shown and a new captcha image is fetched.
 */
package com.didi.one.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.one.login.globalization.ECountryCode;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.view.CaptchaImageView;
import com.didi.one.login.view.CodeInputView;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;

public class CaptchaFragment extends Fragment {

    private static final String TAG = "CaptchaFragment";
    private CodeInputView mCaptchaInput;
    private Context mContext;
    /**
     * The login state before the captcha, read from the arguments. A value of 1 marks a login and
     * shows the sent toast on success; a value of 3 turns on auto-login by password.
     */
    private int preMainStat;
    private int preScdStat;
    /**
     * True while a verification is in flight, so a second completed input is ignored. It is
     * cleared on each early return and in both callbacks.
     */
    private boolean isVerify = false;
    private CaptchaImageView captchaImageView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments must not be null here or this throws; a missing key reads as 0.
        preMainStat = bundle.getInt("key_pre_mainstat");
        preScdStat = bundle.getInt("key_pre_scdstat");

        mCaptchaInput.setFocus(1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.one_login_layout_f_captcha, container, false);
        mCaptchaInput = view.findViewById(R.id.captcha_input);
        mCaptchaInput.setInputCompleteListener(new CodeInputView.InputCompleteListener() {
            @Override
            public void onInputComplete(String code) {
                if (!isVerify) {
                    isVerify = true;
                    startVerify(code);
                }
            }
        });
        captchaImageView = view.findViewById(R.id.captcha_image);
        // Numbers in mainland China are sent bare, while others get the country code prefixed. For
        // example, code 1 and phone 5550100 give "15550100".
        captchaImageView.setPhone(PhoneUtils.getECountryCode() == ECountryCode.CHINA ? PhoneUtils.getNormalPhone() : PhoneUtils.getECountryCode().getCountryCode() + PhoneUtils.getNormalPhone());
        captchaImageView.setRefreshVisible();
        // Requests the first image as soon as the view exists.
        captchaImageView.getCaptcha();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the captcha bitmap along with the view; a recreated view fetches a fresh image in
        // onCreateView.
        captchaImageView.recycleBitmap();
    }

    private void startVerify(String code) {
        if (!Utils.isNetworkConnected(mContext)) {
            ToastHelper.showShortInfo(mContext, R.string.one_login_str_net_work_fail);
            isVerify = false;
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastHelper.showShortError(mContext, R.string.one_login_str_code_complete);
            isVerify = false;
            return;
        }
        // The cast throws if the host is not a LoginActivity. The result is null once the fragment
        // is detached, which ends the attempt quietly.
        final LoginActivity activity = ((LoginActivity) getActivity());
        if (activity == null) {
            isVerify = false;
            return;
        }

        // Sends 1 when the activity reports the user is overseas, otherwise 86.
        int country = activity.isInAmerican() ? 1 : 86;

        LoginProgressDialog.showDialog(activity, getString(R.string.one_login_str_captcha_verifying), false);
        // isLogin is true only when the previous main state is 1.
        boolean isLogin = preMainStat == 1 ? true : false;

        LoginStore.getInstance()
                .verifyCaptcha(
                        mContext,
                        code,// 验证码
                        PhoneUtils.getNormalPhone(),
                        LoginStore.getLat(),
                        LoginStore.getLng(),
                        isLogin,
                        PhoneUtils.getECountryCode().getCountryCode(),
                        country,
                        BundleConstants.SMS_TYPE_0,
                        new ResponseListener<ResponseInfo>() {
                            @Override
                            public void onSuccess(ResponseInfo responseInfo) {
                                Log.d(TAG, "startVerify onSuccess: " + responseInfo);
                                // A missing errno becomes -101, so it falls into the error branch
                                // below.
                                int err = responseInfo.getErrno() == null ? -101 : Integer.parseInt(responseInfo.getErrno());
                                // The input is cleared on both outcomes, so the user always types
                                // a fresh code.
                                mCaptchaInput.clearCode();
                                isVerify = false;
                                if (err == 0) {
                                    activity.hidePopErr();
                                    if (preMainStat == 1) {
                                        ToastHelper.showShortInfo(activity, R.string.one_login_str_send_already);
                                    } else if (preMainStat == 3) {
                                        activity.setAutoLoginByPW(true);
                                    }
                                    // Hands the saved states back to the activity so the flow
                                    // resumes where it was before the captcha.
                                    activity.transform(preMainStat, preScdStat);
                                } else {
                                    activity.showPopErr(responseInfo.getError());
                                    // Each rejected code loads a new image, so the next attempt is
                                    // against a fresh captcha.
                                    captchaImageView.getCaptcha();
                                }
                                // The dialog is closed only after the result is handled, on both
                                // branches.
                                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                            }

                            @Override
                            public void onFail(Throwable e) {
                                Log.d(TAG, "startVerify onFail: " + e);
                                mCaptchaInput.clearCode();
                                isVerify = false;
                                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                // Unlike a server error, a request failure keeps the current
                                // image, so the user can retype against it.
                                ToastHelper.showShortError(activity, R.string.one_login_str_net_work_fail);
                            }
                        }
                );
    }

}
