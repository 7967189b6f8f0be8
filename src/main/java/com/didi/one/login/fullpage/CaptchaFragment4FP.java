/*
 * Shows an image captcha for the phone number held in PhoneUtils, collects the typed code and
 * sends it to LoginStore for checking. onCreateView builds the view, requests the first captcha
 * image and, on the first view after an attach, slides its four sections in one after another.
 * onActivityCreated then reads the next state and region flag from the fragment arguments. When
 * the input view reports a full code, startVerify runs at most one request at a time, guarded by
 * mIsVerify. On acceptance it asks the hosting FragmentSwitcher to move from state 5 to the stored
 * next state; on rejection it shows the error and loads a fresh image.
 */
package com.didi.one.login.fullpage;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.one.login.FragmentSwitcher;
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
import com.didi.sdk.util.UiThreadHandler;
import com.didi.sdk.util.Utils;

/**
 * Captcha Fragment For FullPager Login
 */
public class CaptchaFragment4FP extends Fragment {
    private CodeInputView mCodeInputView;
    private Context mContext;
    /**
     * True while a verification request is pending. Every exit path of startVerify and its
     * callbacks resets it, so the next completed input can verify again.
     */
    private boolean mIsVerify = false;
    private CaptchaImageView mCaptchaImageView;
    private TextView mRefreshTextView;
    private TextView mErrorTextView;
    /**
     * Target state for FragmentSwitcher.transform after acceptance. A value of 1 also sets the
     * request's boolean flag and shows a toast; a value of 3 adds key_auto_login_by_pw to the next
     * fragment's bundle.
     */
    private int mNextFragmentState;
    /**
     * Selects the numeric code sent with the request: 1 when true, 86 otherwise.
     */
    private boolean mIsInAmerican = false;
    /**
     * Set on each attach and cleared by the first onCreateView. The entrance animation therefore
     * plays once per attach and not when the view is rebuilt while the fragment stays attached,
     * such as on return from the back stack.
     */
    private boolean mShowAnim = false;

    public static final String TAG = "CaptchaFragment4FP";

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // The application context outlives this fragment, so toasts and the network check in late
        // callbacks still have a usable context.
        mContext = context.getApplicationContext();
        mShowAnim = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Shows the host's back button, because this screen is reached through a back-stack
        // transaction.
        if (isAdded()) {
            ((FullPageLoginActivity) getActivity()).setBackBtnVisible(true);
        }
        View rootView = inflater.inflate(R.layout.one_login_layout_f_captcha_full_page, container, false);
        mErrorTextView = rootView.findViewById(R.id.tv_error);
        mCaptchaImageView = rootView.findViewById(R.id.captcha_image);
        // A China number is passed as is; for any other region the country code string is
        // concatenated in front of the normal phone.
        mCaptchaImageView.setPhone(PhoneUtils.getECountryCode() == ECountryCode.CHINA ? PhoneUtils.getNormalPhone() : PhoneUtils.getECountryCode().getCountryCode() + PhoneUtils.getNormalPhone());
        // The refresh link and each rejected code call this same method again to load a new image.
        mCaptchaImageView.getCaptcha();
        mCodeInputView = rootView.findViewById(R.id.captcha_input);
        mCodeInputView.setFocus(1);
        mCodeInputView.setInputCompleteListener(new CodeInputView.InputCompleteListener() {

            @Override
            public void onInputComplete(String code) {
                // Completions that arrive while a request is pending are dropped.
                if (!mIsVerify) {
                    mIsVerify = true;
                    startVerify(code);
                }
            }
        });
        mRefreshTextView = rootView.findViewById(R.id.tv_captcha_refresh);
        mRefreshTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaptchaImageView.getCaptcha();
            }
        });

        //===== entrance animation==
        if (mShowAnim) {
            mShowAnim = false;
            final RelativeLayout rlSection1 = rootView.findViewById(R.id.rl_section1);
            final RelativeLayout rlSection2 = rootView.findViewById(R.id.rl_section2);
            final RelativeLayout rlSection3 = rootView.findViewById(R.id.rl_section3);
            final RelativeLayout rlSection4 = rootView.findViewById(R.id.rl_section4);
            // All four sections start hidden so that the delayed ones do not show before their
            // slide begins.
            rlSection1.setVisibility(View.INVISIBLE);
            rlSection2.setVisibility(View.INVISIBLE);
            rlSection3.setVisibility(View.INVISIBLE);
            rlSection4.setVisibility(View.INVISIBLE);
            // Each section gets its own Animation instance so the four slides can run at once.
            final Animation ani1 = AnimationUtils.loadAnimation(getContext(), R.anim.one_login_anim_right_slide_in);
            final Animation ani2 = AnimationUtils.loadAnimation(getContext(), R.anim.one_login_anim_right_slide_in);
            final Animation ani3 = AnimationUtils.loadAnimation(getContext(), R.anim.one_login_anim_right_slide_in);
            final Animation ani4 = AnimationUtils.loadAnimation(getContext(), R.anim.one_login_anim_right_slide_in);
            rlSection1.setVisibility(View.VISIBLE);
            rlSection1.startAnimation(ani1);
            // Sections 2, 3 and 4 start 50, 100 and 150 ms after section 1, which gives a
            // staggered cascade.
            rlSection2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlSection2.setVisibility(View.VISIBLE);
                    rlSection2.startAnimation(ani2);
                }
            }, 50);
            rlSection3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlSection3.setVisibility(View.VISIBLE);
                    rlSection3.startAnimation(ani3);
                }
            }, 100);
            rlSection4.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlSection4.setVisibility(View.VISIBLE);
                    rlSection4.startAnimation(ani4);
                }
            }, 150);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // key_next_state comes from the bundle that the caller passed to transform; Bundle.getInt
        // gives 0 when the key is absent.
        mNextFragmentState = bundle.getInt("key_next_state");
        mIsInAmerican = bundle.getBoolean("key_in_american", false);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        // Frees the captcha bitmap together with the view; a rebuilt view requests a new image in
        // onCreateView.
        mCaptchaImageView.recycleBitmap();
    }

    public static CaptchaFragment4FP newInstance(Bundle bundle) {
        CaptchaFragment4FP fragment = new CaptchaFragment4FP();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Repeats the focus call from onCreateView after view state restoration has run.
        mCodeInputView.setFocus(1);
    }

    private void showError(String error) {
        mErrorTextView.setVisibility(View.VISIBLE);
        mErrorTextView.setText(error);
    }

    private void hideError() {
        // INVISIBLE rather than GONE keeps the error row's space, so the layout below does not
        // shift.
        mErrorTextView.setVisibility(View.INVISIBLE);
    }

    private void startVerify(final String code) {
        // Both early returns clear mIsVerify, so the user can retry by completing the code again.
        if (!Utils.isNetworkConnected(mContext)) {
            ToastHelper.showShortInfo(mContext, R.string.one_login_str_net_work_fail);
            mIsVerify = false;
            return;
        }
        if (!isAdded()) {
            mIsVerify = false;
            return;
        }
        int cCode = mIsInAmerican ? 1 : 86;
        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_captcha_verifying), false);
        // The boolean argument is true only when the next state is 1.
        LoginStore.getInstance().verifyCaptcha(mContext, code, PhoneUtils.getNormalPhone(), LoginStore.getLat(), LoginStore.getLng(), mNextFragmentState == 1
                , PhoneUtils.getECountryCode().getCountryCode(), cCode, 0, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // The dialog is dismissed before the attach check so that it does not stay up
                // after the fragment has gone.
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                if (!isAdded()) {
                    mIsVerify = false;
                    return;
                }
                Log.d(TAG, "startVerify onSuccess: " + responseInfo);
                // 0 means the captcha was accepted; a missing errno counts as -101, a rejection.
                int errno = responseInfo.getErrno() == null ? -101 : Integer.parseInt(responseInfo.getErrno());
                // Cleared before branching, so both acceptance and rejection allow another
                // attempt.
                mIsVerify = false;
                if (errno == 0) {
                    hideError();
                    if (getActivity() instanceof FragmentSwitcher) {
                        // The switch is posted to the UI thread. clearCode runs first so that the
                        // input is empty if the user comes back with back.
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCodeInputView.clearCode();
                                FragmentSwitcher switcher = (FragmentSwitcher) getActivity();
                                Bundle bundle = new Bundle();
                                if (mNextFragmentState == 1) {
                                    ToastHelper.showShortInfo(mContext, R.string.one_login_str_send_already);
                                } else if (mNextFragmentState == 3) {
                                    bundle.putBoolean("key_auto_login_by_pw", true);
                                }
                                // A previous state of 5 identifies this captcha screen to the
                                // switcher; the host replaces the container with the fragment for
                                // mNextFragmentState.
                                switcher.transform(5, mNextFragmentState, bundle);
                            }
                        });
                    }
                } else {
                    // On rejection the input is cleared and a new captcha is requested, so the
                    // next attempt uses a fresh image.
                    mCodeInputView.clearCode();
                    showError(responseInfo.getError());
                    mCaptchaImageView.getCaptcha();
                }
            }

            @Override
            public void onFail(Throwable error) {
                // A failed request clears the input and reports a network error but keeps the
                // current image.
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                Log.d(TAG, "startVerify onFail: " + error);
                mIsVerify = false;
                mCodeInputView.clearCode();
                ToastHelper.showShortError(mContext, R.string.one_login_str_net_work_fail);
            }
        });
    }

}
