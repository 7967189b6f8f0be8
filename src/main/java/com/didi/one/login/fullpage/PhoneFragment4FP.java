/*
 * Drives the phone-number step of a full-page login flow. Typed text passes through a formatting
 * watcher and a validating watcher, which enables the next button only for a number of plausible
 * length. Tapping next normalizes the number, stores it through PhoneUtils, shows a loading
 * animation and calls fetchWay. The fetchWay result and the login-way argument then decide whether
 * to request a code through fetchCode or to ask the hosting FragmentSwitcher activity to transform
 * to another step. Location, region flag and login way come from the arguments read in
 * onActivityCreated, so instances should be built with newInstance and a filled Bundle.
 */
package com.didi.one.login.fullpage;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.one.login.CoreController;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.globalization.ECountryCode;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.LoginHelper;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.util.phoneformat.PhoneFormattingTextWatcher;
import com.didi.one.login.view.PhoneAutoCompleteTextView;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;
import com.didichuxing.omega.sdk.init.OmegaSDK;

/**
 * 全局统一登录之手机号页面
 */
public class PhoneFragment4FP extends Fragment {

    /**
     * Log tag used by every lifecycle and network log line in this class.
     */
    public static final String TAG = "PhoneFragment4FP";

    private ScrollView mScrollView;
    private PhoneAutoCompleteTextView mPhoneEditTxt;
    private TextView mNextTextView;
    private TextView mErrorTextView;
    private View mLoadingView;
    private AnimationDrawable mLoadingAnimation;

    /**
     * Chooses the numeric country code sent to fetchWay and fetchCode: true sends 1, false sends
     * 86.
     */
    private boolean mIsInAmerican = false;
    /**
     * Latitude and longitude strings taken from the arguments and passed unchanged to fetchWay.
     */
    private String mLat;
    private String mLng;
    /**
     * Login way from "key_login_way", default 2. After a successful fetchWay, 2 branches on gkflag
     * and 0 goes straight to fetchCode; any other value takes no further step.
     */
    private int mLoginWay = 2;


    /**
     * Application context captured in onAttach. Toasts in the network callbacks use it rather than
     * getActivity(), which can be null by the time a callback runs.
     */
    private Context applicationContext;

    /**
     * 格式化phone的Watcher
     */
    private PhoneFormattingTextWatcher mPhoneFormattingTextWatcher = new PhoneFormattingTextWatcher();

    /**
     * Set true in onAttach and cleared by the first onCreateView, so the entry animation plays
     * once per attach. A view recreated without reattaching shows the keyboard at once instead.
     */
    private boolean mShowAnim = false;


    @Override
    public void onAttach(Context context) {
        Log.i(TAG, "onAttach");
        super.onAttach(context);
        applicationContext = context.getApplicationContext();

        // Only CHINA and UAS update the formatter's country; any other code leaves the watcher at
        // its default.
        if (PhoneUtils.getECountryCode() == ECountryCode.CHINA) {
            mPhoneFormattingTextWatcher.updateCountry(ECountryCode.CHINA);
        } else if (PhoneUtils.getECountryCode() == ECountryCode.UAS) {
            mPhoneFormattingTextWatcher.updateCountry(ECountryCode.UAS);
        }
        mShowAnim = true;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Hides the host's back button. The cast means the fragment must be hosted by
        // FullPageLoginActivity.
        if (isAdded()) {
            ((FullPageLoginActivity) getActivity()).setBackBtnVisible(false);
        }
        View view = inflater.inflate(R.layout.one_login_layout_f_phone, container, false);
        mScrollView = view.findViewById(R.id.scroll_view);
        mPhoneEditTxt = view.findViewById(R.id.actv_phone_number);


        // PhoneWatcher strips spaces before its checks, so any spaces the formatter inserts do not
        // affect the length rules.
        mPhoneEditTxt.addTextChangedListener(mPhoneFormattingTextWatcher);
        mPhoneEditTxt.addTextChangedListener(new PhoneWatcher());
        mPhoneEditTxt.requestFocus();

        // Posted so it runs after the view is laid out. On one device model the text size is
        // raised to 26sp, and the cursor moves to the end of any prefilled text.
        mPhoneEditTxt.post(new Runnable() {
            @Override
            public void run() {
                String model = Build.MODEL;
                String MANUFACTURER = Build.MANUFACTURER;
                //三星 SM-G9280 字号适配
                Log.d(TAG, model);
                Log.d(TAG, MANUFACTURER);
                if (model.equals("SM-G9280") && MANUFACTURER.equals("samsung")) {
                    mPhoneEditTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                }
                mPhoneEditTxt.setSelection(mPhoneEditTxt.length());
            }
        });

        mNextTextView = view.findViewById(R.id.tv_next);
        mNextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is normalized and stored through PhoneUtils.setNormalPhone
                // before the request is made.
                String phone = mPhoneEditTxt.getText().toString().trim();
                phone = PhoneUtils.toNormalPhone(phone);
                PhoneUtils.setNormalPhone(phone);
                // The next button is hidden and the dot animation runs until a callback calls
                // showNextBtn or hideProgress.
                showProgress();
                goToNext(phone);

            }
        });

        mErrorTextView = view.findViewById(R.id.tv_error);

        mLoadingView = view.findViewById(R.id.dot_loading);
        mLoadingView.setVisibility(View.GONE);
        // The loading view's background must be an AnimationDrawable, or this cast throws.
        mLoadingAnimation = (AnimationDrawable) mLoadingView.getBackground();


        // The four sections start invisible and slide in from the right at 10, 100, 300 and 500
        // ms. A separate Animation is loaded for each so that every view runs its own.
        if (mShowAnim) {//进场动效
            mShowAnim = false;
            final RelativeLayout rlSection1 = view.findViewById(R.id.rl_section1);
            final RelativeLayout rlSection2 = view.findViewById(R.id.rl_section2);
            final RelativeLayout rlSection3 = view.findViewById(R.id.rl_section3);
            final RelativeLayout rlSection4 = view.findViewById(R.id.rl_section4);

            rlSection1.setVisibility(View.INVISIBLE);
            rlSection2.setVisibility(View.INVISIBLE);
            rlSection3.setVisibility(View.INVISIBLE);
            rlSection4.setVisibility(View.INVISIBLE);

            final Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.one_login_anim_right_slide_in);
            final Animation ani2 = AnimationUtils.loadAnimation(getContext(), R.anim.one_login_anim_right_slide_in);
            final Animation ani3 = AnimationUtils.loadAnimation(getContext(), R.anim.one_login_anim_right_slide_in);
            final Animation ani4 = AnimationUtils.loadAnimation(getContext(), R.anim.one_login_anim_right_slide_in);

            rlSection1.postDelayed(new Runnable() {
                @Override
                public void run() {

                    rlSection1.setVisibility(View.VISIBLE);
                    rlSection1.startAnimation(ani);
                }
            }, 10);
            rlSection2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlSection2.setVisibility(View.VISIBLE);

                    rlSection2.startAnimation(ani2);
                }
            }, 100);
            // Section 3 becomes visible when its own animation starts.
            rlSection3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlSection3.setVisibility(View.VISIBLE);
                    rlSection3.startAnimation(ani3);
                }
            }, 300);

            rlSection4.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlSection4.setVisibility(View.VISIBLE);

                    rlSection4.startAnimation(ani4);
                }
            }, 500);

            // Only the last section's animation ends the sequence. It then shows the keyboard and,
            // 200 ms later, scrolls to the bottom so the input and next button are in view.
            // isAdded skips this if the fragment was detached during the animations.
            ani4.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rlSection3.setVisibility(View.VISIBLE);
                    if (isAdded()) {
                        LoginHelper.showInputMethod(getActivity(), mPhoneEditTxt);
                        mScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, 200);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else if (isAdded()) {
            // Without the entry animation the keyboard is shown at once.
            LoginHelper.showInputMethod(getActivity(), mPhoneEditTxt);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Expects arguments to be set, as newInstance does. Missing keys give null location, a
        // false region flag and login way 2.
        final Bundle args = getArguments();
        mLat = args.getString("key_lat");
        mLng = args.getString("key_lng");
        mIsInAmerican = args.getBoolean("key_in_american", false);
        mLoginWay = args.getInt("key_login_way", 2);//多种登录入口

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Records a tracking event each time the fragment is destroyed.
        OmegaSDK.trackEvent("tone_p_x_wlogin_pback_ck");
    }

    /**
     * The bundle should carry the keys read in onActivityCreated.
     */
    public static PhoneFragment4FP newInstance(Bundle args) {
        PhoneFragment4FP fragment = new PhoneFragment4FP();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * 展示错误异常
     */
    private void showError(String msg) {
        mErrorTextView.setVisibility(View.VISIBLE);
        mErrorTextView.setText(msg);
    }

    /**
     * 隐藏错误异常
     */
    private void hideError() {
        // INVISIBLE rather than GONE keeps the error row's space, so the layout does not shift
        // while typing.
        mErrorTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * 恢复下一步可点击
     */
    private void enableNextBtn() {
        mNextTextView.setEnabled(true);
        mNextTextView.setTextColor(getResources().getColor(R.color.one_login_color_fullpage_phone_next_enable));
    }

    /**
     * 恢复下一步不可点击
     */
    private void disableNextBtn() {
        mNextTextView.setEnabled(false);
        mNextTextView.setTextColor(getResources().getColor(R.color.one_login_color_transparent_gray2));
    }

    /**
     * 展示进度条
     */
    private void showProgress() {
        mNextTextView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingAnimation.start();
    }

    /**
     * 隐藏进度条
     */
    private void hideProgress() {
        // Stops the loading view but leaves the next button hidden; it is used on paths that leave
        // this page. showNextBtn, by contrast, brings the button back for a retry.
        mLoadingAnimation.stop();
        mLoadingView.setVisibility(View.GONE);
    }


    /**
     * 隐藏进度条显示下一步
     */
    private void showNextBtn() {
        mLoadingAnimation.stop();
        mLoadingView.setVisibility(View.GONE);
        mNextTextView.setVisibility(View.VISIBLE);
    }


    /**
     * 调用fetchWay查询登录方式
     */
    private void goToNext(String phone) {
        // The next-tap event is recorded before any check, so taps are counted even without a
        // network connection.
        OmegaSDK.trackEvent("tone_p_x_wlogin_pnext_ck");
        // Without an activity no request is made, and the button comes back so the user can retry.
        if (getActivity() == null) {
            showNextBtn();
            return;
        }

        //无网提示
        if (!Utils.isNetworkConnected(getContext())) {
            showNextBtn();
            ToastHelper.showShortInfo(applicationContext, R.string.one_login_str_net_work_fail);
            return;
        } else {
            int countryCode;

            // The region flag picks 1 or 86 as the numeric code; the country code from PhoneUtils
            // is sent alongside it.
            if (mIsInAmerican) {
                countryCode = 1;
            } else {
                countryCode = 86;
            }

            LoginStore.getInstance().fetchWay(getActivity(), phone, mLat, mLng, 0, PhoneUtils.getECountryCode().getCountryCode(), countryCode, new ResponseListener<ResponseInfo>() {
                @Override
                public void onSuccess(ResponseInfo response) {
                    Log.d(TAG, "fetchWay onSuccess: " + response);
                    // A missing errno becomes -101, which is nonzero and so takes the error-toast
                    // path. A non-numeric errno string makes Integer.valueOf throw.
                    int errno = response.getErrno() == null ? -101 : Integer.valueOf(response.getErrno());
                    if (errno != 0) {//错误直接提示
                        ToastHelper.showShortError(applicationContext, response.getError());
                        showNextBtn();
                    } else if (mLoginWay == 2) {
                        // A gkflag of "1" moves on to fetchCode. Any other value asks the
                        // FragmentSwitcher host to transform with 2 and 3 and no bundle.
                        if (response.getGkflag().equals("1")) {//gkflag 为 1 时走验证码流程
                            fetchCode();
                        } else {
                            // Returns without restoring the next button or the loading view.
                            if (getActivity() == null) {
                                return;
                            }
                            if (getActivity() instanceof FragmentSwitcher) {
                                FragmentSwitcher activity = (FragmentSwitcher) getActivity();
                                activity.transform(2,
                                        3,
                                        null);
                            }
                        }
                    } else if (mLoginWay == 0) {
                        fetchCode();
                    }

                }

                @Override
                public void onFail(Throwable e) {
                    Log.d(TAG, "fetchWay onFail: " + e);
                    showNextBtn();
                    ToastHelper.showShortError(applicationContext, R.string.one_login_str_net_work_fail);
                }
            });

        }
    }


    /**
     * 调用fetchcode，按结果跳转页面
     */
    private void fetchCode() {
        // Returns without an activity and leaves the loading view as it is.
        if (getActivity() == null) {
            return;
        }
        int countryCode;
        if (mIsInAmerican) {
            countryCode = 1;
        } else {
            countryCode = 86;
        }

        CoreController.doFetchCode(getActivity(), PhoneUtils.getECountryCode().getCountryCode(), countryCode, true, new CoreController.FetCodeCallback() {
            @Override
            public void onSuccess(ResponseInfo response) {
                int errno;
                // Same -101 fallback for a missing errno as in goToNext.
                if (response.getErrno() == null) {
                    errno = -101;
                } else {
                    errno = Integer.valueOf(response.getErrno());
                }
                // Checked before the switch, so every branch can use the host as a
                // FragmentSwitcher.
                if (getActivity() == null || !(getActivity() instanceof FragmentSwitcher)) {
                    showNextBtn();
                    return;
                }
                FragmentSwitcher activity = (FragmentSwitcher) getActivity();
                switch (errno) {
                    // Codes 0 and -321 both call transform(2, 1) with no bundle; -321 also toasts
                    // the server message if there is one.
                    case 0:
                        hideProgress();
                        activity.transform(2, 1, null);
                        break;
                    // Code 1003 passes key_next_state 1 to transform(2, 5).
                    case 1003:
                        hideProgress();
                        Bundle bundle3 = new Bundle();
                        bundle3.putInt("key_next_state", 1);
                        activity.transform(2, 5, bundle3);
                        break;
                    // Goes to the same target as code 0, but with key_show_voice set to true and a
                    // tip. The tip falls back to a local string when the server sends no message.
                    case 1002://voice limit
                        hideProgress();
                        if (TextUtils.isEmpty(response.getError())) {
                            response.setError(getString(R.string.one_login_str_didi_voice_check));
                        }
                        bundle3 = new Bundle();
                        bundle3.putBoolean("key_show_voice", true);
                        bundle3.putString("key_voice_tip", response.getError());
                        activity.transform(2, 1, bundle3);
                        break;
                    case -321:
                        hideProgress();
                        activity.transform(2, 1, null);
                        if (!TextUtils.isEmpty(response.getError())) {
                            ToastHelper.showShortInfo(applicationContext, response.getError());
                        }
                        break;
                    // Any other code keeps the user on this page with the next button back. It
                    // shows the server message, or a generic string when that message is empty.
                    default:
                        showNextBtn();
                        if (!TextUtils.isEmpty(response.getError())) {
                            ToastHelper.showShortInfo(applicationContext, response.getError());
                        } else {
                            ToastHelper.showShortInfo(applicationContext, R.string.one_login_str_setvice_wander_tip);
                        }
                        break;
                }

            }

            @Override
            public void onFail() {
                showNextBtn();
            }
        });
    }

    /**
     * Recomputes the button and error state on every edit, from the text with spaces removed.
     */
    class PhoneWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = mPhoneEditTxt.getText().toString().replaceAll(" ", "");
            hideError();
            // Empty input disables next but shows no error.
            if (TextUtils.isEmpty(phone)) {
                disableNextBtn();
                return;
            }
            // For UAS exactly 10 digits enable next, and no error text is shown for other lengths.
            if (PhoneUtils.getECountryCode() == ECountryCode.UAS) {
                if (phone.length() == 10) {
                    enableNextBtn();
                } else {
                    disableNextBtn();
                }
            } else {
                // Otherwise LoginHelper.isRightPhoneNumber decides. For a rejected number the
                // error shows at once if it does not start with 1, but waits until 11 digits if it
                // does: "238" shows it while "138" stays quiet. An accepted number still needs
                // exactly 11 digits to enable next.
                if (!LoginHelper.isRightPhoneNumber(phone)) {
                    disableNextBtn();
                    if (!phone.startsWith("1") || phone.length() == 11) {// 不是以1开头或者增加号码段需要适配
                        showError(getString(R.string.one_login_str_phone_number_count_error));
                    }
                    return;
                } else {
                    if (phone.length() == 11) {
                        enableNextBtn();
                    } else {
                        disableNextBtn();
                    }
                }
            }
        }
    }


}
