/*
 * Loads a captcha image for the stored phone and verifies each complete answer through LoginStore,
 * one request at a time. On success it asks the host, when it is a FragmentSwitcher, to
 * transform(5, mNextState, ...) with this page's own arguments, so values such as
 * "key_code_verification_type" reach the next page unchanged. onCreate must run before
 * initBaseView, because verify reads mNextState. A rejected answer shows the error and loads a
 * fresh image. A network failure only shows an error and keeps the current image.
 */
package com.didi.one.login.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.model.CaptchaVerifyParam;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.view.CaptchaImageView;
import com.didi.one.login.view.CodeInputView;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;

/**
 * Base fragment for the image captcha page. Subclasses pass their view ids to initBaseView; a typed captcha is
 * verified for the current phone, then the host moves on to the page it came for ("key_next_state", the code page
 * by default), handing on this page's arguments.
 */
public class CaptchaBaseFragment extends Fragment {

    /** Read from the arguments under "key_captcha_type". */
    public enum CaptchaType {
        FULL_PAGE_DRIVER
    }

    protected Context mContext;
    protected CaptchaType mType;
    protected CaptchaImageView mCaptchaImageView;
    protected CodeInputView mCodeInputView;
    /**
     * Stays 1 when the arguments or the key are missing; verify sends mNextState == 1 as its flag,
     * so the default also makes the request ask for an SMS code.
     */
    private int mNextState = 1;
    /**
     * True from a complete answer until either verify callback runs; completions in between are
     * dropped, so at most one verifyCaptcha request is in flight.
     */
    private boolean mIsVerify;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context is kept, so store calls made from callbacks that arrive after
        // detach still have a context that does not hold the activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = (CaptchaType) bundle.getSerializable("key_captcha_type");
            mNextState = bundle.getInt("key_next_state", 1);
        }
    }

    protected void initBaseView(View captchaView, int captchaImageId, int captchaInputId, int refreshId) {
        mCaptchaImageView = captchaView.findViewById(captchaImageId);
        // The phone is set before the first getCaptcha call.
        mCaptchaImageView.setPhone(PhoneUtils.getNormalPhone());
        mCaptchaImageView.getCaptcha();
        mCodeInputView = captchaView.findViewById(captchaInputId);
        mCodeInputView.setInputCompleteListener(new CodeInputView.InputCompleteListener() {
            @Override
            public void onInputComplete(String code) {
                // The flag is set before the request starts, so another complete answer typed
                // while the request is pending is ignored.
                if (!mIsVerify) {
                    mIsVerify = true;
                    verify(code);
                }
            }
        });
        captchaView.findViewById(refreshId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaptchaImageView.getCaptcha();
            }
        });
    }

    /** The server sends the SMS code itself when the code page comes next. */
    private void verify(String code) {
        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_captcha_verifying), false);
        LoginStore.getInstance().verifyCaptcha(mContext, code, PhoneUtils.getNormalPhone(), LoginStore.getLat(),
                LoginStore.getLng(), mNextState == 1, PhoneUtils.getECountryCode().getCountryCode(),
                GlobalizationController.getInstance().getLocCountry(), CaptchaVerifyParam.TYPE_DRIVER_LOGIN,
                new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo info) {
                        // The dialog is dismissed and the flag reset before the isAdded check, so
                        // both happen even when the page is already gone.
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        mIsVerify = false;
                        if (!isAdded()) {
                            return;
                        }
                        // Cleared on every answer, right or wrong, so the next attempt starts from
                        // an empty input.
                        mCodeInputView.clearCode();
                        // A null errno goes to the error branch, and so does any value other than
                        // 0; only a parsed 0 counts as a pass.
                        if (info.getErrno() != null && Integer.parseInt(info.getErrno()) == 0) {
                            hideError();
                            // A host that is not a FragmentSwitcher gets no transform, so a pass
                            // then only hides the error.
                            if (getActivity() instanceof FragmentSwitcher) {
                                ((FragmentSwitcher) getActivity()).transform(5, mNextState, getArguments());
                            }
                        } else {
                            showError(info.getError());
                            // A rejected answer is followed by a new image, so the next attempt is
                            // made against a fresh captcha.
                            mCaptchaImageView.getCaptcha();
                        }
                    }

                    @Override
                    public void onFail(Throwable t) {
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        mIsVerify = false;
                        // Unlike a rejection, a failed request keeps the current image, so the
                        // user can retry the same answer.
                        if (isAdded()) {
                            showError(getString(R.string.one_login_str_net_work_fail));
                        }
                    }
                });
    }

    /** Shows a rejected captcha's message; the page's own view of it is the subclass's. */
    protected void showError(String error) {
    }

    /**
     * Called on a pass before the transform; it does nothing here.
     */
    protected void hideError() {
    }
}
