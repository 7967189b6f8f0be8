/*
 * Runs the SMS-code step of a full-page phone login: it shows the phone number, counts down before
 * a new code may be requested, and logs in as soon as a code is complete. A code can be typed,
 * filled in from an observer on the SMS content provider, or fetched from the server after a "not
 * received" tap; in that last case the device sends an SMS itself and the server code is used when
 * the fragment next resumes. Both login paths call fetchTokenV2 and, on success, notify a
 * FinishOrJumpListener activity and load user info through CoreController. TimeCount and
 * SmsHandler hold only weak references and write back into this fragment's fields, and the
 * observers registered in onAttach are removed in onDestroy.
 */
package com.didi.one.login.fullpage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.one.login.AvailableState;
import com.didi.one.login.CoreController;
import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginCodeGetter;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.LoginHelper;
import com.didi.one.login.util.LoginSoundEngine;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.utils.LoginSmsMgr;
import com.didi.one.login.utils.LoginSmsMgrHelper;
import com.didi.one.login.view.CodeInputView;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.login.view.DialogHelper;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.view.dialog.AlertController;
import com.didi.sdk.view.dialog.AlertDialogFragment;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didiglobal.booster.instrument.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Expects to be hosted by FullPageLoginActivity, since onCreateView casts the activity to it once
 * added.
 */
public class CodeFragment4FP extends Fragment {
    public static final String        TAG = "CodeFragment4FP";
    /**
     * Receives delayed messages that raise the isSendSms or isTakeCode flag, and the message that
     * retries the server-code login.
     */
    public SmsHandler mSmsHandler;
    private VoiceListener                     mVoiceListener;
    private TextView                          mErrorTextView;
    private TextView                          mPhoneNumberTextView;
    private CodeInputView                     mCodeView;
    private TextView                          mRetryBtn;
    private LoginCodeGetter                   mCodeGetter;
    private LoginSmsMgr.SmsListener           mSmsListener;
    private LoginSmsMgr.SmsObserver           mSmsObserver;
    /**
     * Latest code returned by fetchServerCode; it is replayed by autoLogin and by each retry
     * message.
     */
    private String                            mSmsCode;
    /**
     * Last code autoLogin submitted, so the same server code is not sent twice from onResume.
     */
    private String                            mOldSmsCode;
    private TimeCount                         mTimeCount         = null;
    /**
     * Countdown length of 60 000 ms; TimeCount ticks every 1000 ms, so the label counts down from
     * 60 seconds.
     */
    private long                              waitMilliSecond    = 60 * 1000;
    /**
     * Set in onAttach and cleared once onActivityCreated starts the timer, so a recreated view
     * does not restart the countdown.
     */
    private boolean                           mStartCount        = false;
    /**
     * Blocks a second manual login while one request is running; every outcome of getToken clears
     * it.
     */
    private boolean                           mIsFetchCode       = false;
    private boolean                           mIsInAmerican      = false;
    private boolean                           mIsAmericanAccountAvailable = false;
    /**
     * Set in onAttach and cleared the first time the slide-in runs, so the animation plays once
     * per attach.
     */
    private boolean                           mShowAnim          = false;
    private TextView                          mNotReceived;
    /**
     * Codes read from the inbox are put into the code view only while this is true.
     */
    private boolean                           mIsResumed         = false;
    private Context                           mApplicationContext;
    /**
     * Raised by SmsHandler while the user may be away; onResume consumes both flags and calls
     * autoLogin.
     */
    private boolean                           isSendSms = false;
    private boolean                           isTakeCode = false;
    /**
     * Counts retries after errno -302 in getTokenForServerCode; the "not received" tap resets it.
     */
    private int                               mTryTimes = 0;
    /**
     * Cleared after a successful login so a later input-complete event cannot start another login.
     */
    private boolean                           isAlive = true;

    /**
     * Both helpers are built in the constructor, so the handler exists before any callback can
     * post to it; Handler() binds to the looper of the constructing thread.
     */
    public CodeFragment4FP() {
        mSmsHandler = new SmsHandler(this);
        mVoiceListener = new VoiceListener();
    }

    @Override
    public void onAttach(Context context) {
        Log.i(TAG, "onAttach");
        super.onAttach(context);

        // The application context is used for observers, store calls and toasts, so none of them
        // keep a reference to the activity.
        mApplicationContext = context.getApplicationContext();

        // Tells onActivityCreated to start the countdown for this attach.
        mStartCount = true;

        initSmsListener();

        mShowAnim = true;

        // The getter reports codes on a Handler of the current thread; the callback drops a code
        // while the fragment is paused.
        mCodeGetter = new LoginCodeGetter(new Handler(), mApplicationContext, new LoginCodeGetter.Callback() {
            @Override
            public void onReceive(String str) {
                Log.d("code", str);
                if (mIsResumed) {
                    mCodeView.setCode(str);
                }
            }
        });

        mApplicationContext.getContentResolver().registerContentObserver(Uri.parse(
                "content://sms/"), true, mCodeGetter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Analytics event for the page being shown.
        OmegaSDK.trackEvent("tone_p_x_wlogin_wcode_sw");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // The isAdded check runs before the cast that shows the back button.
        if (isAdded()) {
            ((FullPageLoginActivity) getActivity()).setBackBtnVisible(true);
        }
        View conView = inflater.inflate(R.layout.one_login_layout_f_code_full_page, container, false);
        mPhoneNumberTextView = (TextView) conView.findViewById(R.id.tv_phone);
        mPhoneNumberTextView.setText(PhoneUtils.getNormalPhone());

        mRetryBtn = (TextView) conView.findViewById(R.id.tv_retry);
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the countdown and asks CoreController for a new code.
                doFetchCode();
            }
        });

        mNotReceived = (TextView) conView.findViewById(R.id.tv_not_received);
        mNotReceived.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resetting the counter gives this server-code attempt the full set of ten
                    // retries.
                    mTryTimes = 0;
                    if (!isAdded()) {
                        return;
                    }
                    Log.d(TAG, "ServerCodeListener onClick #1");

                    String phone = PhoneUtils.getNormalPhone();

                    getServerCode(phone);
                }
        });

        mCodeView = (CodeInputView) conView.findViewById(R.id.code_input);
        mCodeView.setFocus(1);
        mCodeView.setClearCodeListener(new CodeInputView.ClearCodeListener() {
            @Override
            public void onClearCode() {

            }
        });
        mCodeView.setInputCompleteListener(new CodeInputView.InputCompleteListener() {

            @Override
            public void onInputComplete(String code) {
                // After a successful login isAlive is false, so completing the input again does
                // nothing.
                if (isAlive) {
                    startLogin(code);
                }
            }
        });

        mErrorTextView = (TextView) conView.findViewById(R.id.tv_error);
        // All three sections start hidden; section one slides in at once, section two after 50 ms
        // and section three after 100 ms.
        if (mShowAnim) {
            mShowAnim = false;
            final RelativeLayout rlSection1 = (RelativeLayout) conView.findViewById(R.id.rl_section1);
            final RelativeLayout rlSection2 = (RelativeLayout) conView.findViewById(R.id.rl_section2);
            final RelativeLayout rlSection3 = (RelativeLayout) conView.findViewById(R.id.rl_section3);
            rlSection1.setVisibility(View.INVISIBLE);
            rlSection2.setVisibility(View.INVISIBLE);
            rlSection3.setVisibility(View.INVISIBLE);

            Animation ani1 = AnimationUtils.loadAnimation(getContext(), R.anim.one_login_anim_right_slide_in);
            Animation ani2 = AnimationUtils.loadAnimation(getContext(), R.anim.one_login_anim_right_slide_in);
            Animation ani3 = AnimationUtils.loadAnimation(getContext(), R.anim.one_login_anim_right_slide_in);

            rlSection1.setVisibility(View.VISIBLE);
            rlSection1.startAnimation(ani1);
            // Posted on the view itself, so the runnable runs on the UI thread after the delay.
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
        }

        return conView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The observer must exist before getServerCode passes it to sendSms; onDestroy and the SMS
        // listener unregister it.
        mSmsObserver = new LoginSmsMgr.SmsObserver(mApplicationContext, new Handler());
        // An existing timer is reused; start() runs it again from the full 60 seconds.
        if (mStartCount) {
            if (mTimeCount == null) {
                mTimeCount = new TimeCount(waitMilliSecond, 1000, this);
            }
            mTimeCount.start();
            mStartCount = false;
        }
        // Keys read: key_american_available, key_in_american, and the voice-tip pair
        // key_show_voice and key_voice_tip.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mIsAmericanAccountAvailable = arguments.getBoolean("key_american_available", false);
            mIsInAmerican = arguments.getBoolean("key_in_american", false);
            boolean showVoiceTip = arguments.getBoolean("key_show_voice", false);
            if (showVoiceTip) {
                String voiceMsg = arguments.getString("key_voice_tip");
                // The voice keys are removed from the retained arguments, so a recreated fragment
                // does not show the dialog again.
                arguments.remove("key_show_voice");
                arguments.remove("key_voice_tip");
                voiceDialog(voiceMsg);
            }
        }
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        OmegaSDK.trackEvent("tone_p_x_wcode_back_ck");
        // Removes the SMS listener, the SMS observer and the inbox observer registered earlier in
        // the lifecycle.
        LoginSmsMgrHelper.unregisterSmsListeners(mSmsListener);
        LoginSmsMgrHelper.unregisterSmsObserver(mApplicationContext, mSmsObserver);
        if (mCodeGetter != null) {
            mApplicationContext.getContentResolver().unregisterContentObserver(mCodeGetter);
        }
    }

    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, codes from the inbox observer are ignored.
        mIsResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResumed = true;
        // Each trigger fires once because both flags are cleared before autoLogin. Example: a "not
        // received" tap returns a code, sendSms runs, and 500 ms later message 2014 sets
        // isTakeCode; when the user returns, onResume calls autoLogin with mSmsCode.
        if (isSendSms) {
            Log.d(TAG, "onResume sendsms");
            isSendSms = false;
            isTakeCode = false;
            autoLogin();
        } else if (isTakeCode) {
            isSendSms = false;
            isTakeCode = false;
            Log.d(TAG, "onResume takeCode");
            autoLogin();
        }
    }

    /**
     * The arguments given here are read in onActivityCreated.
     */
    public static CodeFragment4FP newInstance(Bundle args) {
        CodeFragment4FP fragment = new CodeFragment4FP();
        fragment.setArguments(args);
        return fragment;
    }

    private void showError(String msg) {
        // showError and hideError switch between VISIBLE and INVISIBLE, so the error line keeps
        // its layout space.
        mErrorTextView.setVisibility(View.VISIBLE);
        mErrorTextView.setText(msg);
    }

    private void hideError() {
        // Called on both success paths to clear any -302 message left by getToken.
        mErrorTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * 发起登录请求
     */
    private void startLogin(String code) {
        // Drops the code if a manual login is already running.
        if (mIsFetchCode) {
            return;
        }
        mIsFetchCode = true;
        //点击音效
        LoginSoundEngine.getInstance().playMustSound(R.raw.one_login_sound_sfx_click);

        getToken(code);
    }

    private void getToken(String code) {


        String phone = PhoneUtils.getNormalPhone();
        // No request is sent without an activity, so the flag is cleared here rather than in a
        // callback.
        if (getActivity() == null) {
            mIsFetchCode = false;
            return;
        }

        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_logining), false);
        // countryType is 1 when mIsInAmerican is set and 86 otherwise; it is sent with the country
        // code from PhoneUtils.
        int countryType = mIsInAmerican ? 1 : 86;
        LoginStore.getInstance().fetchTokenV2(mApplicationContext, code, phone, LoginStore.getLat(), LoginStore.getLng(), 0, PhoneUtils.getECountryCode().getCountryCode(), countryType, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Log.d(TAG, "fetchTokenV2 onSuccess: " + responseInfo);
                // A missing errno counts as -101, which takes the short-toast branch.
                int errorNo = responseInfo.getErrno() == null ? -101 : Integer.parseInt(responseInfo.getErrno());
                mIsFetchCode = false;
                // On failure the attempt is tracked with status 0, the dialog is closed and the
                // code view is cleared so the user can type again.
                if (errorNo != 0) {
                    Map<String, Object> omegaData = new HashMap<String, Object>();
                    omegaData.put("status", 0);
                    OmegaSDK.trackEvent("tone_p_x_code_autologinfull_ck", omegaData);
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    if (isAdded()) {
                        mCodeView.clearCode();
                    }
                    // -301 gives a long toast, -302 shows the server text in the inline error
                    // line, and every other value, including -408 and a missing errno, gives a
                    // short toast.
                    if (errorNo == -301) {
                        ToastHelper.showLongError(mApplicationContext, responseInfo.getError());
                    } else if (errorNo == -302) {
                        showError(responseInfo.getError());
                    } else if (errorNo == -408) {
                        ToastHelper.showShortError(mApplicationContext, responseInfo.getError());
                    } else {
                        ToastHelper.showShortError(mApplicationContext, responseInfo.getError());
                    }
                } else {
                    Map<String, Object> omegaData = new HashMap<String, Object>();
                    omegaData.put("status", 1);
                    OmegaSDK.trackEvent("tone_p_x_code_autologinfull_ck", omegaData);
                    // On success the phone is saved and the core bundle is read before the
                    // activity is notified and user info is requested.
                    final String normalPhone = PhoneUtils.getNormalPhone();
                    PhoneUtils.savePhone(normalPhone);
                    Bundle info = CoreController.getBundle();
                    hideError();
                    if (getActivity() != null) {
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        if (isAdded()) {
                            // Marks the login finished before the activity may close or switch
                            // pages.
                            isAlive = false;
                            LoginHelper.hideInputMethod(getActivity(), mCodeView);
                            // Only an activity implementing FinishOrJumpListener is told to finish
                            // or jump.
                            if (getActivity() instanceof FinishOrJumpListener) {
                                ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                            }
                        }

                        // User info is requested whenever an activity exists, even if the fragment
                        // is no longer added.
                        CoreController.getInfo(getActivity(), info);
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                Log.d(TAG, "fetchToken onFail: " + e);
                // A network failure clears the code and the in-flight flag so the user can retry.
                mCodeView.clearCode();
                mIsFetchCode = false;
                ToastHelper.showShortError(mApplicationContext, R.string.one_login_str_net_work_fail);
            }
        });
    }

    /**
     * do fetchcode , refresh retry button text
     */
    private void doFetchCode() {
        // Does nothing once detached, so the timer and request need an added fragment.
        if (!isAdded()) {
            return;
        }
        // For an existing timer, calling onTick with the full 60 000 ms disables the button and
        // shows 60 seconds at once; 60 is above 60 - 20 = 40, so the "not received" link is left
        // as it is.
        if (mTimeCount == null) {
            mTimeCount = new TimeCount(waitMilliSecond, 1000, this);
        } else {
            mTimeCount.onTick(waitMilliSecond);
        }
        mTimeCount.start();

        int countryType = mIsInAmerican ? 1 : 86;
        CoreController.doFetchCode(getActivity(), PhoneUtils.getECountryCode().getCountryCode(), countryType, true, new CoreController.FetCodeCallback() {

            @Override
            public void onSuccess(ResponseInfo info) {
                // A missing errno becomes -101 and falls to the default toast.
                int resCode = info.getErrno() == null ? -101 : Integer.valueOf(info.getErrno());
                switch (resCode) {
                    case 0:
                        break;
                    // 1002 opens the voice dialog, with a default text when the server sends none.
                    case 1002:
                        if (TextUtils.isEmpty(info.getError())) {
                            info.setError(getString(R.string.one_login_str_didi_voice_check));
                        }
                        voiceDialog(info.getError());
                        break;
                    // 1003 asks a FragmentSwitcher activity to transform, passing key_next_state
                    // in a new bundle.
                    case 1003:
                        if (getActivity() != null && getActivity() instanceof FragmentSwitcher) {
                            FragmentSwitcher act = (FragmentSwitcher) getActivity();
                            Bundle data = new Bundle();
                            data.putInt("key_next_state", 1);
                            act.transform(1, 5, data);
                        }
                        break;
                    // Shows the server text, or a default tip when it is empty.
                    default:
                        if (!TextUtils.isEmpty(info.getError())) {
                            ToastHelper.showShortInfo(mApplicationContext, info.getError());
                        } else {
                            ToastHelper.showShortInfo(mApplicationContext, R.string.one_login_str_setvice_wander_tip);
                        }
                        break;
                }
            }

            @Override
            public void onFail() {
                // On failure the timer stops and onFinish runs directly, so the retry button is
                // enabled at once.
                mTimeCount.cancel();
                mTimeCount.onFinish();
            }
        });
    }

    private void getServerCode(final String phone) {
        // The progress dialog stays until fetchServerCode answers; both callbacks dismiss it.
        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_getting_code_please_wait), false);
        LoginStore.getInstance().fetchServerCode(mApplicationContext, phone, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                Log.d(TAG, "getServerCode onSuccess: " + responseInfo);
                // Without a non-empty code nothing more happens after the dialog closes.
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.getCode())) {
                    mSmsCode = responseInfo.getCode();

                    LoginSmsMgrHelper.sendSms(mApplicationContext, responseInfo.getTarget_number(), responseInfo.getContent(), mSmsObserver, mSmsListener);
                    // 500 ms after sending, message 2014 sets isTakeCode so the next onResume
                    // tries the stored code.
                    mSmsHandler.sendEmptyMessageDelayed(2014, 500);
                }
            }

            @Override
            public void onFail(Throwable e) {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                Log.d(TAG, "getServerCode onFail: " + e);
                ToastHelper.showShortError(mApplicationContext, R.string.one_login_str_send_faild);
            }
        });
    }

    /**
     *  短信已发送或已取到服务端验证码后，用该验证码自动登录
     * */
    private void autoLogin() {
        String normalPhone = PhoneUtils.getNormalPhone();

        // The phone must be non-empty and numeric, or a long toast is shown and no request is
        // made.
        if (TextUtils.isEmpty(normalPhone) || !LoginHelper.isNum(normalPhone)) {
            ToastHelper.showLongInfo(mApplicationContext, R.string.one_login_str_phone_number_count_error);
            return;
        }

        // Example: with mSmsCode set and mOldSmsCode still null, the code is sent and remembered;
        // a later resume with the same code is skipped.
        if (!TextUtils.isEmpty(mSmsCode) && !mSmsCode.equals(mOldSmsCode)) {
            Log.d(TAG, "oldCode: " + mOldSmsCode);
            Log.d(TAG, "LoginActivity autoLogin");
            mOldSmsCode = mSmsCode;
            getTokenForServerCode(mSmsCode);
        }
    }

    private void getTokenForServerCode(String smsCode) {
        // Without an activity the call returns with no dialog and no request.
        if (getActivity() == null) {
            return;
        }

        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_checking_please_wait),false);
        String phone = PhoneUtils.getNormalPhone();

        Log.d(TAG, "[getTokenForServerCode]: " + smsCode);

        int countryType = mIsInAmerican ? 1 : 86;
        LoginStore.getInstance().fetchTokenV2(mApplicationContext, smsCode, phone, LoginStore.getLat(), LoginStore.getLng(), 0, PhoneUtils.getECountryCode().getCountryCode(), countryType, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // A reply that arrives after the fragment is detached only closes the dialog.
                if (!isAdded()) {
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    return;
                }

                Log.d(TAG, "fetchTokenV2 onSuccess: " + responseInfo);
                int errorNo = responseInfo.getErrno() == null ? -101 : Integer.parseInt(responseInfo.getErrno());

                if (errorNo != 0) {
                    // -302 retries through message 2015 every 3000 ms while the dialog stays open.
                    // mTryTimes runs from 0 to 10, so there are ten retries and eleven requests in
                    // all before the server text is shown.
                    if (errorNo == -302) {
                        if (mTryTimes < 10) {
                            mTryTimes++;
                            mSmsHandler.sendEmptyMessageDelayed(2015, 3000);
                        } else {
                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                            ToastHelper.showShortInfo(mApplicationContext, responseInfo.getError());
                        }
                    } else {
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        ToastHelper.showShortInfo(mApplicationContext, responseInfo.getError());
                    }
                } else if (errorNo == 0) {
                    final String normalPhone = PhoneUtils.getNormalPhone();
                    PhoneUtils.savePhone(normalPhone);
                    Bundle info = CoreController.getBundle();
                    hideError();
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    if (isAdded()) {
                        isAlive = false;
                        LoginHelper.hideInputMethod(getActivity(), mCodeView);
                        if (getActivity() instanceof FinishOrJumpListener) {
                            ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                        }
                    }
                    // Runs after the success handling, whether or not the hosting activity
                    // implements FinishOrJumpListener.
                    CoreController.getInfo(getActivity(), info);
                }

            }

            @Override
            public void onFail(Throwable e) {
                Log.d(TAG, "fetchToken onFail: " + e);
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                ToastHelper.showShortError(mApplicationContext, R.string.one_login_str_net_work_fail);
            }
        });

    }

    private void initSmsListener() {
        mSmsListener = new LoginSmsMgr.SmsListener() {
            @Override
            public void onSmsChanged(Cursor cursor) {
                // Reads the "type" column of the cursor's current row, so the caller must pass a
                // cursor positioned on a row; the cursor is closed here.
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                cursor.close();
                Log.d(TAG, "onSmsChanged type: $ty");
                // Type 1 shows a success toast and posts 9000, type 2 posts -9000, and any other
                // type posts 9001 unless one is already queued.
                switch (type) {
                    case 1:
                        if (isAdded()) {
                            ShadowToast.show(Toast.makeText(mApplicationContext, getString(R.string.one_login_str_send_success), Toast.LENGTH_SHORT));
                        }
                        mSmsHandler.sendEmptyMessage(9000);
                        break;
                    case 2:
                        mSmsHandler.sendEmptyMessage(-9000);
                        break;
                    default:
                        // The hasMessages check keeps at most one 9001 message queued.
                        if (!mSmsHandler.hasMessages(9001)) {
                            mSmsHandler.sendEmptyMessage(9001);
                        }
                }
                // Both the observer and this listener are removed after the first change, so only
                // one SMS event is handled.
                if (isAdded()) {
                    LoginSmsMgrHelper.unregisterSmsObserver(mApplicationContext, mSmsObserver);
                }
                LoginSmsMgrHelper.unregisterSmsListeners(mSmsListener);
            }
        };
    }

    /**
     * Holds the fragment weakly, so a running countdown does not keep a destroyed fragment in
     * memory; every callback checks the reference, the button and isAdded.
     */
    static class TimeCount extends CountDownTimer {
        WeakReference<CodeFragment4FP> mFrag;

        public TimeCount(long millisInFuture, long countDownInterval, CodeFragment4FP frag) {// 参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
            mFrag = new WeakReference<CodeFragment4FP>(frag);
        }

        @Override
        public void onFinish() {
            // When the countdown ends the button becomes clickable again with the retry text and
            // the deeper gray color.
            CodeFragment4FP fragment = mFrag.get();
            if (fragment == null) {
                return;
            }
            if (fragment.mRetryBtn != null && fragment.isAdded()) {
                // The button is enabled only when the countdown ends or fails, and each tick
                // disables it again.
                fragment.mRetryBtn.setEnabled(true);
                fragment.mRetryBtn.setText(fragment.getString(R.string.one_login_str_click_retry));
                fragment.mRetryBtn.setTextColor(fragment.getResources().getColor(R.color.one_login_color_translate_gray_deep));

            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            CodeFragment4FP fragment = mFrag.get();
            if (fragment == null) {
                return;
            }
            if (fragment.mRetryBtn != null && fragment.isAdded()) {
                fragment.mRetryBtn.setEnabled(false);
                // Whole seconds left, truncated: a tick at 39 999 ms gives 39.
                final int enableTime = (int) (millisUntilFinished / 1000);

                // With the 60 second wait the limit is 60 - 20 = 40, so the "not received" link
                // appears once 40 or fewer seconds remain, unless AvailableState reports the US.
                if (enableTime <= fragment.waitMilliSecond / 1000 - 20) {
                    // 倒计时过去 20 秒后，不在美国时显示“收不到短信”入口
                    if (!AvailableState.isInAmerican()) {
                        fragment.mNotReceived.setVisibility(View.VISIBLE);
                    }
                }
                // The resend label is formatted with the remaining whole seconds.
                fragment.mRetryBtn.setText(String.format(fragment.getResources().getString(
                        R.string.one_login_str_resend_str2), enableTime));

                fragment.mRetryBtn.setTextColor(fragment.getResources().getColor(R.color.one_login_color_translate_gray));
            }
        }
    }

    /**
     * Holds the fragment weakly, so queued messages do not keep it in memory, and messages that
     * arrive after it is collected are dropped.
     */
    private static class SmsHandler extends Handler {
        WeakReference<CodeFragment4FP> mFrag;
        SmsHandler(CodeFragment4FP frag) {
            mFrag = new WeakReference<CodeFragment4FP>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CodeFragment4FP fragment = mFrag.get();
            if (fragment == null) {
                return;
            }
            // 2015 retries the server-code login, 9000 and 9001 set isSendSms, 2014 sets
            // isTakeCode, and 2012 and -9000 are only logged.
            switch (msg.what) {
                case 2012:
                    Log.d(TAG, "[SmsHandler] auto login tip");
                    break;
                case 2015:
                    Log.d(TAG, "[SmsHandler] fetch_token_r");
                    fragment.getTokenForServerCode(fragment.mSmsCode);
                    break;
                case 9001:
                    Log.d(TAG, "[SmsHandler] sending | send success");
                    fragment.isSendSms = true;
                    break;
                case -9000:
                    Log.d(TAG, "[SmsHandler] send failed");
                    break;
                case 9000:
                    Log.d(TAG, "[SmsHandler] sending | send success");
                    fragment.isSendSms = true;
                    break;
                case 2014:
                    Log.d(TAG, "[SmsHandler] take code");
                    fragment.isTakeCode = true;
                default:
                    break;

            }
        }
    }

    /**
     * Submitting runs verification after the base handling; cancel adds nothing to the base class.
     */
    class VoiceListener extends DialogHelper.DialogHelperListener {
        @Override
        public void cancel() {
            super.cancel();
        }

        @Override
        public void submit() {
            super.submit();
            verification();
        }
    }


    /**
     * Shown only while added; it needs the activity and its fragment manager.
     */
    private void voiceDialog(String msg) {
        if(isAdded()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setIcon(AlertController.IconType.INFO);
            builder.setMessage(msg);
            builder.setCancelable(true);
            // Cancelling only removes the loading dialog, and no code is requested.
            builder.setOnCancelListener(new AlertDialogFragment.OnCancelListener() {
                @Override
                public void onCancel(AlertDialogFragment dialog) {
                    DialogHelper.removeLoadingDialog();
                }
            });

            // Confirming removes the loading dialog, closes this dialog and asks for a voice code
            // through verification.
            builder.setPositiveButton(getString(R.string.one_login_str_confirm_btn), new AlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(AlertDialogFragment dialog, View which) {
                    DialogHelper.removeLoadingDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    verification();
                }
            });
            builder.create().show(getFragmentManager(), null);
        }
    }

    /**
     * Requests the code again through fetchSMSCode for the current phone, using the same country
     * code and countryType rules as the login calls.
     */
    private void verification() {
        String phone = PhoneUtils.getNormalPhone();

        int countryType = mIsInAmerican ? 1 : 86;

        // A phone that is not numeric gives an error toast and sends no request.
        if (LoginHelper.isNum(phone)) {
            LoginStore.getInstance().fetchSMSCode(mApplicationContext, phone, 1, PhoneUtils.getECountryCode().getCountryCode(), countryType, true, new ResponseListener<ResponseInfo>() {
                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    Log.d(TAG, "fetchSMSCode onSuccess: " + responseInfo);

                    // An empty error means success with the call tip. The text "ok" in any case
                    // gives a completed toast, and any other text is shown as an error.
                    if (TextUtils.isEmpty(responseInfo.getError())) {
                        ToastHelper.showLongCompleteMessage(mApplicationContext, R.string.one_login_str_didi_call_tip);
                    }
                    if (!"ok".equalsIgnoreCase(responseInfo.getError())) {
                        if (!TextUtils.isEmpty(responseInfo.getError())) {
                            ToastHelper.showShortError(mApplicationContext, responseInfo.getError());
                        }
                        return;
                    }
                    ToastHelper.showShortCompleted(mApplicationContext, responseInfo.getError());
                }

                @Override
                public void onFail(Throwable e) {
                    // A failed request is only logged, so the user sees no message.
                    Log.d(TAG, "fetchSMSCode onFail: " + e);
                }
            });
        } else {
            ToastHelper.showShortError(mApplicationContext, R.string.one_login_str_phone_type_error);
        }
    }

}
