/*
 * Runs the image captcha step of login. It loads a captcha image for the current phone and, once
 * the user has typed the full code, verifies it through LoginStore. When the host activity
 * implements FragmentSwitcher, FinishOrJumpListener or ILoginView, it fills those roles here.
 * isVerify lets one verify run at a time, and each early return and each callback of startVerify
 * resets it. preMainStat, read from the arguments, records the page the user came from and decides
 * both the isFromSend flag of the request and what a success does.
 */
package com.didi.one.login.card.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.one.login.AvailableState;
import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.card.view.ICaptchaView;
import com.didi.one.login.card.view.ILoginView;
import com.didi.one.login.card.view.component.CardCaptchaImageView;
import com.didi.one.login.card.view.component.CardCodeInputView;
import com.didi.one.login.globalization.ECountryCode;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;

public class CardCaptchaFragment extends Fragment implements ICaptchaView {

    public static final String TAG = "CardCaptchaFragment";
    protected Activity mActivity;
    protected Context mApplicationContext;
    private CardCodeInputView mCaptchaInput;
    protected FinishOrJumpListener mFinishOrJumpListener;
    protected FragmentSwitcher mFragmentSwitcher;
    private CardCaptchaImageView mCaptchaImageView;
    private int preMainStat; //由于验证码页面可能从登录页面进入，也可能从发送验证码的页面进入，所以这里要记录来源，验证完成之后要能返回到来源页面上去
    /**
     * True from input completion until the verify result arrives or an early return; completions
     * made meanwhile are ignored.
     */
    private boolean isVerify = false;
    protected ILoginView mLoginView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mApplicationContext = mActivity.getApplicationContext();
        // Each role is taken from the activity only if the activity implements it, otherwise it
        // stays null, and the code below checks mFragmentSwitcher and mLoginView for null before
        // each use.
        if (mActivity instanceof FragmentSwitcher) {
            mFragmentSwitcher = (FragmentSwitcher) mActivity;
        }
        if (mActivity instanceof FinishOrJumpListener) {
            mFinishOrJumpListener = (FinishOrJumpListener) mActivity;
        }
        if (mActivity instanceof ILoginView) {
            mLoginView = (ILoginView) mActivity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.one_login_layout_f_card_captcha, container, false);
        mCaptchaInput = (CardCodeInputView) rootView.findViewById(R.id.captcha_input);
        mCaptchaInput.setInputCompleteListener(new CardCodeInputView.InputCompleteListener() {
            @Override
            public void onInputComplete(String code) {
                // Guards against a second verify starting while one is still running.
                if (!isVerify) {
                    isVerify = true;
                    startVerify(code);
                }
            }
        });

        mCaptchaImageView = (CardCaptchaImageView) rootView.findViewById(R.id.captcha_image);
        // For China the bare number is sent; for any other country the country code is put before
        // it, so a code C and a number N give C followed by N.
        String phone = PhoneUtils.getECountryCode() == ECountryCode.CHINA ? PhoneUtils.getNormalPhone() : PhoneUtils.getECountryCode().getCountryCode() + PhoneUtils.getNormalPhone();
        mCaptchaImageView.setPhone(phone);
        // Shows the refresh row and fetches the first image as soon as the view exists.
        mCaptchaImageView.setRefreshVisible();
        mCaptchaImageView.getCaptcha();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be created with arguments; a missing key_pre_mainstat reads as 0,
        // which matches neither 1 nor 3 below.
        preMainStat = this.getArguments().getInt("key_pre_mainstat");
        mCaptchaInput.setFocus(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the captcha bitmap together with the view that showed it.
        mCaptchaImageView.recycleBitmap();
    }

    private void startVerify(String num) {
        // These checks run before the dialog appears, and each failure resets isVerify so the next
        // completed input can try again.
        if (!Utils.isNetworkConnected(mApplicationContext)) {
            ToastHelper.showShortInfo(mApplicationContext, R.string.one_login_str_net_work_fail);
            isVerify = false;
            return;
        }
        if (TextUtils.isEmpty(num)) {
            ToastHelper.showShortError(mApplicationContext, "请输入完整验证码");
            isVerify = false;
            return;
        }
        if (mActivity == null) {
            isVerify = false;
            return;
        }
        // addphoneFlag is always 0 here; phoneCountryCode is 86, or 1 when AvailableState reports
        // the app is in America.
        int addphoneFlag = 0;
        int phoneCountryCode = 86;
        if (AvailableState.isInAmerican()) {
            phoneCountryCode = 1;
        }

        // Not cancelable; it is dismissed in both callbacks below.
        LoginProgressDialog.showDialog(getActivity(),getString(R.string.one_login_str_captcha_verifying), false);
        // 1: entered from the send-code page
        boolean isFromSend = (preMainStat == 1);
        LoginStore.getInstance().verifyCaptcha(mActivity, num, PhoneUtils.getNormalPhone(), LoginStore.getLat(), LoginStore.getLng(), isFromSend,
                PhoneUtils.getECountryCode().getCountryCode(), phoneCountryCode, addphoneFlag, new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo o) {
                        Log.d(TAG, "startVerify onSuccess: " + o);
                        // A missing errno becomes -101, which is not 0, so it takes the error
                        // branch.
                        int errno = o.getErrno() == null ? -101 : Integer.parseInt(o.getErrno());
                        // The input is cleared on every reply so the next attempt starts empty,
                        // and isVerify is reset to allow it.
                        mCaptchaInput.clearCode();
                        isVerify = false;
                        if (errno == 0) {
                            if (mLoginView != null) {
                                mLoginView.hidePopErr();
                            }
                            // preMainStat 1 shows a "sent" toast and 3 turns on automatic password
                            // login; any other value adds nothing before the switch.
                            if (preMainStat == 1) {
                                ToastHelper.showShortCompleted(mApplicationContext, R.string.one_login_str_send_already);
                            } else if (preMainStat == 3) {
                                if (mLoginView != null) {
                                    mLoginView.setAutoLoginByPW(true);
                                }
                            }
                            if (mFragmentSwitcher != null) {
                               // Hands the host the value 5 together with the source state so it
                               // can choose the next page.
                               mFragmentSwitcher.transform(5, preMainStat, null);
                            }
                        } else {
                            if (mLoginView != null) {
                                mLoginView.showPopErr(o.getError());
                            }
                            // A rejected code shows the server's error and loads a new image.
                            mCaptchaImageView.getCaptcha();
                        }
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    }

                    @Override
                    public void onFail(Throwable reason) {
                        Log.d(TAG, "startVerify onFail: " + reason);

                        // On a request failure the input is cleared but the image stays, so the
                        // user can retype the same captcha.
                        mCaptchaInput.clearCode();
                        isVerify = false;
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        ToastHelper.showShortError(mApplicationContext, R.string.one_login_str_net_work_fail);
                    }
                });
    }
}
