/*
 * Runs the verification-code step of phone login: it shows the phone number, runs a resend
 * countdown and turns a code into a login token. A token can be reached two ways. A code typed or
 * filled into the input view goes through startLogin and getToken. The "not received" path fetches
 * a code from the server, sends it by SMS through LoginSmsMgrHelper and then polls
 * getTokenForServerCode. SMS send results arrive through an SmsListener, are posted as messages to
 * SmsHandler and set flags that onResume acts on by calling autoLogin; observers registered in
 * onAttach and onActivityCreated are removed in onDestroy.
 */
package com.didi.one.login;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.didi.one.login.webview.WebViewListener;
import com.didi.one.login.webview.WebViewListenerHolder;
import com.didi.one.login.webview.WebViewModelProxy;
import com.didi.sdk.address.R;
import com.didi.sdk.login.view.CommonDialog;
import com.didi.sdk.login.view.DialogHelper;
import com.didi.sdk.util.ToastHelper;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didiglobal.booster.instrument.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CodeFragment extends Fragment {

    private static final String TAG = "CodeFragment";
    /**
     * Compared with LoginStore.getUserType(): a match shows the legal tip and picks the first
     * event name of each analytics pair below.
     */
    private static final String NEW_USER = "1";

    private CodeInputView mCodeInputView;
    private TextView mPhoneNumberTextView;
    private TextView mRetryBtn;
    private TextView mNotReceived;
    private Context mContext;
    /**
     * One listener object is reused by every voice dialog this fragment shows; submitting it
     * starts verification.
     */
    private VoiceListener mVoiceListener = new VoiceListener();
    /**
     * Created lazily by onActivityCreated or doFetchCode and then restarted rather than replaced,
     * so one timer object drives mRetryBtn.
     */
    private TimeCount mTimeCount = null;
    private LoginCodeGetter mCodeGetter;
    /**
     * True from onResume until onStop; LoginCodeGetter results are written into the input view
     * only while it is set, so codes that arrive in the background are dropped.
     */
    private boolean mIsResumed = false;
    private TextView mTips;
    private LoginSmsMgr.SmsListener mSmsListener;
    private LoginSmsMgr.SmsObserver mSmsObserver;
    /**
     * Set by SmsHandler on messages 9000 and 9001, then cleared by onResume, which calls
     * autoLogin.
     */
    public boolean isSendSms = false;

    /**
     * Set by SmsHandler on message 2014. onResume does not clear it on its own branch, so
     * autoLogin runs on every resume while it stays true, and mOldSmsCode keeps the same code from
     * being submitted twice.
     */
    public boolean isTakeCode = false;

    /**
     * Counts -302 retries made by getTokenForServerCode for the current server code; reset to 0
     * when "not received" is clicked and capped at 10.
     */
    public int tryTimes = 0;
    /**
     * Code returned by fetchServerCode; autoLogin and the 2015 retry message both read it.
     */
    public String mSmsCode;
    /**
     * Last mSmsCode that autoLogin handed to getTokenForServerCode, used to skip a repeat
     * submission of the same code.
     */
    public String mOldSmsCode;

    /**
     * Countdown that owns the retry button's enabled state, text and colour; it holds the fragment
     * weakly so a running timer does not keep a destroyed fragment alive.
     */
    static class TimeCount extends CountDownTimer {
        WeakReference<CodeFragment> mFrag;

        public TimeCount(long millisInFuture, long countDownInterval, CodeFragment frag) {
            super(millisInFuture, countDownInterval);
            mFrag = new WeakReference<>(frag);
        }

        @Override
        public void onFinish() {
            CodeFragment frag = mFrag.get();
            // Bails out when the fragment is gone, its view is not bound yet, or it is detached,
            // because getString and getResources need an attached fragment.
            if (frag == null || frag.mRetryBtn == null || !frag.isAdded()) {
                return;
            }
            // On finish the button is clickable again and shows the retry text in the darker
            // colour.
            frag.mRetryBtn.setEnabled(true);
            frag.mRetryBtn.setText((frag.getString(R.string.one_login_str_send_retry)));
            frag.mRetryBtn.setTextColor(frag.getResources().getColor(R.color.one_login_color_dark_gray));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            CodeFragment frag = mFrag.get();
            // Same guard as onFinish, since ticks can arrive after the view or the fragment is
            // gone.
            if (frag == null || frag.mRetryBtn == null || !frag.isAdded()) {
                return;
            }
            frag.mRetryBtn.setEnabled(false);
            // Whole seconds left, truncated: 59999 ms shows 59.
            int time = (int) (millisUntilFinished / 1000);
            // With the default 60000 ms wait the threshold is 60 - 20 = 40, so the not-received
            // link appears once 20 seconds have passed, unless AvailableState.isInAmerican() is
            // true; nothing here hides it again.
            if (time <= (frag.waitMilliSecond / 1000 - 20) && !AvailableState.isInAmerican()) {
                frag.mNotReceived.setVisibility(View.VISIBLE);
            }
            frag.mRetryBtn.setText(
                    String.format(frag.getString(R.string.one_login_str_resend_str2), time));
            frag.mRetryBtn.setTextColor(frag.getResources().getColor(R.color.one_login_color_setting_item_gray));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the application context, which the toasts, store calls and observer registrations
        // below keep using after the activity changes.
        mContext = context.getApplicationContext();
        mCodeGetter = new LoginCodeGetter(new Handler(), mContext, new LoginCodeGetter.Callback() {
            @Override
            public void onReceive(String code) {
                Log.d("code", code);
                // Filling the input needs onCreateView to have bound mCodeInputView; the
                // mIsResumed check also keeps codes out while the fragment is not in the
                // foreground.
                if (mIsResumed) {
                    mCodeInputView.setCode(code);
                }
            }
        });
        // Watches the SMS content URI with descendant notifications on; onDestroy unregisters the
        // same observer.
        mContext.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
                true, mCodeGetter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The observer and the listener built next are the ones getServerCode hands to sendSms, so
        // the server-code path depends on this method having run.
        mSmsObserver = new LoginSmsMgr.SmsObserver(mContext, new Handler());

        if (getActivity() != null && getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).hidePopErr();
        }
        initSmsListener();

        // A timer left from an earlier call is restarted instead of duplicated, so two timers
        // never write to the button.
        if (mTimeCount == null) {
            mTimeCount = new TimeCount(waitMilliSecond, 1000, this);
            mTimeCount.start();
        } else {
            mTimeCount.start();
        }

        Bundle b = getArguments();
        if (b != null) {
            // When the arguments ask for it, the activity's voice-dial flag is cleared first and
            // the voice dialog is shown right away with the supplied content.
            if (b.getBoolean("key_show_voice_dial", false)) {
                if (getActivity() != null && getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).setShowVoiceDial(false, "");
                }
                voiceDialog(b.getString("key_voice_dial_content"));
            }
        }
        mCodeInputView.setFocus(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View body = inflater.inflate(R.layout.one_login_layout_f_code, container, false);
        mPhoneNumberTextView = body.findViewById(R.id.login_phone_number);
        // Shows the stored phone number after PhoneUtils.toSpecialPhone formats it.
        mPhoneNumberTextView.setText(PhoneUtils.toSpecialPhone(PhoneUtils.getNormalPhone()));
        mRetryBtn = body.findViewById(R.id.login_retry);
        mRetryBtn.setOnClickListener(new FetchCodeListener());

        mNotReceived = body.findViewById(R.id.login_code_not_received);
        mNotReceived.setOnClickListener(new ServerCodeListener());


        mCodeInputView = body.findViewById(R.id.code_input);
        // Completing the input hands the code to startLogin, which ignores it while a token
        // request is still running.
        mCodeInputView.setInputCompleteListener(new CodeInputView.InputCompleteListener() {
            @Override
            public void onInputComplete(String code) {
                startLogin(code);
            }
        });
        mTips = body.findViewById(R.id.login_law);
        mTips.setOnClickListener(new TipLinkListener());
        // Other users get INVISIBLE rather than GONE, so the tip keeps its space in the layout.
        if (NEW_USER.equals(LoginStore.getUserType())) {
            mTips.setVisibility(View.VISIBLE);
        } else {
            mTips.setVisibility(View.INVISIBLE);
        }

        if (NEW_USER.equals(LoginStore.getUserType())) {
            OmegaSDK.trackEvent("tone_p_x_account_code_sw");
        } else {
            OmegaSDK.trackEvent("tone_p_x_account_reliefcode_sw");
        }
        return body;
    }

    /**
     * Guards startLogin against overlapping token requests; it is set before getToken and cleared
     * when that request ends or cannot start.
     */
    private boolean isFetchCode = false;

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    /**
     * Receives messages from the SMS listener, from getServerCode and from the -302 retry loop;
     * the no-argument Handler binds it to the looper of the thread that constructs the fragment.
     */
    public SmsHandler mSmsHandler = new SmsHandler(this);

    /**
     * Static, with a weak reference, so queued messages such as the 3-second retries do not keep
     * the fragment alive; once it is collected, pending messages are ignored.
     */
    private static class SmsHandler extends Handler {

        WeakReference<CodeFragment> mFrag;

        SmsHandler(CodeFragment frag) {
            mFrag = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CodeFragment f = mFrag.get();
            if (f == null) {
                return;
            }
            // 9000 and 9001 mark the SMS as sent, 2014 marks a server code as taken, and 2015
            // retries the token request with the current mSmsCode; 2012 and -9000 only log.
            switch (msg.what) {
                case 2012:
                    Log.d(TAG, "[SmsHandler] auto login tip");
                    break;
                case 9000:
                    Log.d(TAG, "[SmsHandler] sending | send success");
                    f.isSendSms = true;
                    break;
                case 9001:
                    Log.d(TAG, "[SmsHandler] sending | send success");
                    f.isSendSms = true;
                    break;
                case -9000:
                    Log.d(TAG, "[SmsHandler] send failed");
                    break;
                case 2014:
                    Log.d(TAG, "[SmsHandler] take code");
                    f.isTakeCode = true;
                    break;
                case 2015:
                    Log.d(TAG, "[SmsHandler] fetch_token_r");
                    f.getTokenForServerCode(f.mSmsCode);
                    break;
                default:
                    break;
            }
        }
    }

    private void initSmsListener() {
        // Reads the "type" column from the cursor it is given and closes the cursor itself, so the
        // caller must not use it afterwards.
        mSmsListener = new LoginSmsMgr.SmsListener() {
            @Override
            public void onSmsChanged(Cursor cursor) {
                int ty = cursor.getInt(cursor.getColumnIndex("type"));
                cursor.close();
                Log.d(TAG, "onSmsChanged type: " + ty);
                switch (ty) {
                    case 1:
                        //发送短信成功
                        if (isAdded()) {
                            ShadowToast.show(
                                    Toast.makeText(mContext,
                                            getString(R.string.one_login_str_send_success),
                                            Toast.LENGTH_SHORT));
                        }
                        mSmsHandler.sendEmptyMessage(9000);
                        break;
                    case 2:
                        //发送短信失败
                        mSmsHandler.sendEmptyMessage(-9000);
                        break;
                    default:
                        // Other types post 9001 only if none is already queued, so repeated change
                        // notifications do not pile up duplicate messages.
                        if (!mSmsHandler.hasMessages(9001)) {
                            mSmsHandler.sendEmptyMessage(9001);
                        }
                        break;
                }
                // After handling one change, the listener removes the observer and itself; when
                // the fragment is detached the observer removal is left to onDestroy.
                if (isAdded()) {
                    LoginSmsMgrHelper.unregisterSmsObserver(mContext, mSmsObserver);
                }
                LoginSmsMgrHelper.unregisterSmsListeners(mSmsListener);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResumed = true;
        // isSendSms takes priority and clears both flags before autoLogin; with only isTakeCode
        // set, autoLogin runs without clearing anything.
        if (isSendSms) {
            Log.d(TAG, "onResume sendsms");
            isSendSms = false;
            isTakeCode = false;
            autoLogin();
        } else if (isTakeCode) {
            Log.d(TAG, "onResume takeCode");
            autoLogin();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared in onStop, not onPause, so a code can still be filled in while the fragment is
        // paused but visible.
        mIsResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations from onAttach and onActivityCreated; mContext is null only if
        // onAttach never ran. Queued handler messages and the countdown rely on their own weak
        // references and activity checks once the fragment is gone.
        isSendSms = false;
        if (mContext != null) {
            LoginSmsMgrHelper.unregisterSmsListeners(mSmsListener);
            LoginSmsMgrHelper.unregisterSmsObserver(mContext, mSmsObserver);
            if (mCodeGetter != null) {
                mContext.getContentResolver().unregisterContentObserver(mCodeGetter);
            }
        }
    }


    class FetchCodeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "FetchCodeListener onClick");
            // A resend restarts the countdown and requests a new code before the analytics event
            // for the user type is recorded.
            doFetchCode();
            if (NEW_USER.equals(LoginStore.getUserType())) {
                OmegaSDK.trackEvent("tone_p_x_code_resend_ck");
            } else {
                OmegaSDK.trackEvent("tone_p_x_reliefcode_resend_ck");
            }
        }
    }

    class VoiceListener extends DialogHelper.DialogHelperListener {

        /**
         * Both buttons remove the loading dialog; only submit goes on to verification.
         */
        @Override
        public void cancel() {
            super.cancel();
            DialogHelper.removeLoadingDialog();
        }

        @Override
        public void submit() {
            super.submit();
            DialogHelper.removeLoadingDialog();
            verification();
        }

    }

    private void voiceDialog(String msg) {
        // DialogHelper needs the activity, so nothing is shown when the fragment is detached; the
        // dialog has no title and uses msg as its content.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        DialogHelper dialog = new DialogHelper(getActivity());
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setSubmitBtnText(R.string.one_login_str_confirm_btn);
        dialog.setTitleContent(null, msg);
        dialog.setListener(mVoiceListener);
        dialog.show();
    }

    private void verification() {
        // Requests a code again through fetchSMSCode with the extra argument 1; a phone that fails
        // LoginHelper.isNum gets an error toast and no request.
        String phone = PhoneUtils.getNormalPhone();
        LoginActivity act = (LoginActivity) getActivity();
        if (act == null) {
            return;
        }
        // The prefix is 86 unless the activity reports isInAmerican, and then it is 1;
        // doFetchCode, getTokenForServerCode and getToken make the same choice.
        int international = 86;
        if (act.isInAmerican()) {
            international = 1;
        }

        if (LoginHelper.isNum(phone)) {
            LoginStore.getInstance().fetchSMSCode(mContext, phone, 1,
                    PhoneUtils.getECountryCode().getCountryCode(), international, true,
                    new ResponseListener<ResponseInfo>() {
                        @Override
                        public void onSuccess(ResponseInfo responseInfo) {
                            Log.d(TAG, "fetchSMSCode onSuccess: " + responseInfo);
                            DialogHelper.removeLoadingDialog();

                            // An empty error shows the call tip. An error equal to "ok" in any
                            // letter case shows a completed toast with that text, and any other
                            // non-empty error is shown as an error; for example "OK" takes only
                            // the second branch.
                            if (TextUtils.isEmpty(responseInfo.getError())) {
                                ToastHelper.showLongCompleteMessage(mContext,
                                        R.string.one_login_str_didi_call_tip);
                            }

                            if ("ok".equalsIgnoreCase(responseInfo.getError())) {
                                ToastHelper.showShortCompleted(mContext,
                                        responseInfo.getError());

                            } else if (!TextUtils.isEmpty(responseInfo.getError())) {
                                ToastHelper.showShortError(mContext, responseInfo.getError());
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {
                            Log.d(TAG, "fetchSMSCode onFail: " + e);
                            DialogHelper.removeLoadingDialog();
                        }
                    });
        } else {
            ToastHelper.showShortError(mContext, R.string.one_login_str_phone_type_error);
        }
    }


    /**
     * Countdown length in ms; TimeCount.onTick also derives the not-received threshold from it.
     */
    private long waitMilliSecond = 60 * 1000;

    private void startLogin(String code) {
        // The click sound and token request happen once per pending request; codes completed while
        // one is in flight are dropped.
        if (!isFetchCode) {
            isFetchCode = true;
            LoginSoundEngine.getInstance().playMustSound(R.raw.one_login_sound_sfx_click);
            getToken(code);
        }
    }


    /**
     * 请求服务器获取验证码
     */
    private void doFetchCode() {
        //重新发送的时候重新倒计时
        if (mTimeCount == null) {
            mTimeCount = new TimeCount(waitMilliSecond, 1000, this);
        } else {
            // Calling onTick directly with the full wait disables the button and shows the whole
            // countdown at once, before the restarted timer's first tick.
            mTimeCount.onTick(waitMilliSecond);
        }
        // start() counts from waitMilliSecond again in either case, so each resend gives a fresh
        // 60-second wait.
        mTimeCount.start();
        // The countdown has already restarted even when the activity is missing and no request is
        // sent.
        LoginActivity act = (LoginActivity) getActivity();
        if (act == null) {
            return;
        }
        int international = 86;
        if (act.isInAmerican()) {
            international = 1;
        }
        CoreController.doFetchCode(mContext,
                PhoneUtils.getECountryCode().getCountryCode(),
                international, true,
                new CoreController.FetCodeCallback() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        // A missing errno becomes -101, which falls into the default branch and
                        // shows the server error or the generic tip.
                        int errno = responseInfo.getErrno() == null ? -101 :
                                Integer.valueOf(responseInfo.getErrno());
                        switch (errno) {
                            case 0:
                                break;
                            // 1003 moves the activity to another step through setPreStat and
                            // transform with the values shown.
                            case 1003:
                                if (getActivity() != null && getActivity() instanceof LoginActivity) {
                                    LoginActivity act = (LoginActivity) getActivity();
                                    act.setPreStat(1, -1);
                                    act.transform(5, -1);
                                }
                                break;
                            case 1002:
                                // 1002 opens the voice dialog and fills in a default message when
                                // the server gives none; submitting that dialog calls
                                // verification.
                                if (TextUtils.isEmpty(responseInfo.getError())) {
                                    responseInfo.setError(getString(R.string.one_login_str_didi_voice_check));
                                }
                                voiceDialog(responseInfo.getError());
                                break;
                            default:
                                if (TextUtils.isEmpty(responseInfo.getError())) {
                                    ToastHelper.showShortInfo(mContext,
                                            R.string.one_login_str_setvice_wander_tip);
                                } else {
                                    ToastHelper.showShortInfo(mContext, responseInfo.getError());
                                }
                                break;
                        }
                    }

                    @Override
                    public void onFail() {
                        // On failure the countdown stops and onFinish runs at once, so the retry
                        // button becomes usable without waiting.
                        mTimeCount.cancel();
                        mTimeCount.onFinish();
                    }
                });
    }

    class ServerCodeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (NEW_USER.equals(LoginStore.getUserType())) {
                OmegaSDK.trackEvent("tone_p_x_code_notrcv_ck");
            } else {
                OmegaSDK.trackEvent("tone_p_x_reliefcode_notrcv_ck");
            }

            // Resetting here gives each new server code the full 10 retries in
            // getTokenForServerCode.
            tryTimes = 0;

            if (!isAdded()) {
                return;
            }
            Log.d("CodeFragment", "ServerCodeListener onClick #1");
            String phone = PhoneUtils.getNormalPhone();
            if (getActivity() != null) {
                // The loading dialog stays up until getServerCode fails or the token exchange
                // ends.
                DialogHelper.loadingDialog(getActivity(), getString(R.string.one_login_str_getting_code_please_wait),
                        false, null);
            }
            getServerCode(phone);
        }
    }

    private void getServerCode(String phone) {
        // On success with a code, it stores the code and sends the given content to the given
        // target number using the observer and listener from onActivityCreated; the loading dialog
        // stays up.
        LoginStore.getInstance().fetchServerCode(mContext,
                phone,
                new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        Log.d("CodeFragment", "getServerCode onSuccess: " + responseInfo);
                        // A null response or an empty code leaves mSmsCode unchanged, sends no
                        // SMS and ends the wait as a failure does.
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.getCode())) {
                            mSmsCode = responseInfo.getCode();
                            // send sms
                            LoginSmsMgrHelper.sendSms(mContext,
                                    responseInfo.getTarget_number(),
                                    responseInfo.getContent(),
                                    mSmsObserver, mSmsListener);
                            // Message 2014 sets isTakeCode after 500 ms, so the next onResume
                            // calls autoLogin even if no send result has arrived.
                            mSmsHandler.sendEmptyMessageDelayed(2014, 500);
                        } else {
                            DialogHelper.removeLoadingDialog();
                            ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        Log.d("CodeFragment", "getServerCode onFail: " + e);
                        DialogHelper.removeLoadingDialog();
                        ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                    }
                });
    }

    private void getTokenForServerCode(String smsCode) {
        // Exchanges the server code for a token. A -302 reply is retried every 3000 ms through
        // message 2015, other negative errnos end the wait, 0 logs in, and positive errnos only
        // remove the dialog.
        if (TextUtils.isEmpty(smsCode)) {
            return;
        }
        String phone = PhoneUtils.getNormalPhone();
        Log.d(TAG, "[getTokenForServerCode]: " + smsCode);

        LoginActivity activity = null;
        if (getActivity() != null) {
            activity = (LoginActivity) getActivity();
        }
        if (activity == null) {
            return;
        }
        int international = 86;
        if (activity.isInAmerican()) {
            international = 1;
        }
        LoginStore.getInstance().fetchTokenV2(mContext,
                smsCode,
                phone,
                LoginStore.getLat(),
                LoginStore.getLng(),
                0,
                PhoneUtils.getECountryCode().getCountryCode(),
                international,
                new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        Log.d(TAG, "fetchTokenV2 onSuccess: " + responseInfo);
                        // A null errno maps to -101, which lands in the negative branch and is not
                        // retried.
                        int errno = responseInfo.getErrno() == null ? -101 : Integer.parseInt(responseInfo.getErrno());

                        if (errno < 0) {
                            if (errno == -302) {
                                // tryTimes starts at 0 from the click, so the replies seen with
                                // tryTimes 0 to 9 each schedule one more try; the eleventh -302
                                // reply stops the loop.
                                if (tryTimes < 10) {
                                    tryTimes++;
                                    mSmsHandler.sendEmptyMessageDelayed(2015, 3000);
                                } else {
                                    //3000*10=30秒超过30秒就不接受自动登录了
                                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                    DialogHelper.removeLoadingDialog();
                                }
                            } else {
                                DialogHelper.removeLoadingDialog();
                            }
                            // The progress dialog is dismissed for every negative errno, including
                            // one that schedules a retry; the loading dialog stays up during
                            // retries.
                            if (getActivity() != null) {
                                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                            }
                        } else if (errno == 0) {
                            PhoneUtils.savePhone(PhoneUtils.getNormalPhone());
                            Bundle bundle = CoreController.getBundle();
                            String sid = "";
                            String tcode = "";
                            Bundle openId = null;
                            // The values stored under "key_lat", "key_lng" and "key_bundle" go to
                            // CoreController.login as sid, tcode and openId; with no bundle, login
                            // gets empty strings and null.
                            if (bundle != null) {
                                sid = bundle.getString("key_lat");
                                tcode = bundle.getString("key_lng");
                                openId = bundle.getBundle("key_bundle");
                            }
                            if (getActivity() != null) {
                                LoginActivity loginActivity = (LoginActivity) getActivity();
                                loginActivity.hidePopErr();
                                CoreController.login(loginActivity, sid, tcode, openId);
                            }
                            DialogHelper.removeLoadingDialog();
                        } else {
                            DialogHelper.removeLoadingDialog();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        Log.d(TAG, "fetchToken onFail: " + e);
                        DialogHelper.removeLoadingDialog();
                        ToastHelper.showShortError(mContext, R.string.one_login_str_net_work_fail);
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    }
                });
    }

    private void getToken(String code) {
        // An empty code returns before the progress dialog is shown; otherwise the dialog stays
        // until a reply or failure dismisses it.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        String phone = PhoneUtils.getNormalPhone();
        LoginActivity activity = (LoginActivity) getActivity();
        if (activity == null) {
            // Without an activity the flag is reset so a later completed input can try again.
            isFetchCode = false;
            return;
        }
        LoginProgressDialog.showDialog(activity,
                getString(R.string.one_login_str_logining),
                false);
        int international = 86;
        if (activity.isInAmerican()) {
            international = 1;
        }

        LoginStore.getInstance().fetchTokenV2(activity,
                code,
                phone,
                LoginStore.getLat(),
                LoginStore.getLng(),
                0,
                PhoneUtils.getECountryCode().getCountryCode(),
                international,
                new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        Log.d(TAG, "fetchTokenV2 onSuccess: " + responseInfo);
                        // Every reply clears the input and resets isFetchCode, so the next code
                        // can be submitted whatever the outcome.
                        mCodeInputView.clearCode();
                        isFetchCode = false;
                        int errno = responseInfo.getErrno() == null ? -101 : Integer.parseInt(responseInfo.getErrno());
                        // Success records status 1 and logs in with the same bundle values as
                        // getTokenForServerCode.
                        if (errno == 0) {
                            HashMap m = new HashMap();
                            m.put("status", 1);
                            OmegaSDK.trackEvent("tone_p_x_code_autologin_ck", m);

                            PhoneUtils.savePhone(PhoneUtils.getNormalPhone());
                            Bundle bundle = CoreController.getBundle();
                            String sid = "";
                            String tcode = "";
                            Bundle openId = null;
                            if (bundle != null) {
                                sid = bundle.getString("key_lat");
                                tcode = bundle.getString("key_lng");
                                openId = bundle.getBundle("key_bundle");
                            }
                            activity.hidePopErr();
                            CoreController.login(activity, sid, tcode, openId);

                        } else {

                            HashMap m = new HashMap();
                            m.put("status", 0);
                            OmegaSDK.trackEvent("tone_p_x_code_autologin_ck", m);

                            DialogHelper.removeLoadingDialog();

                            // -301 shows a long toast, -302 shows the error in the activity's
                            // popup instead of a toast, and every other errno shows a short toast;
                            // each path then dismisses the progress dialog.
                            if (errno == -301) {
                                ToastHelper.showLongError(mContext, responseInfo.getError());
                            } else if (errno == -302) {
                                activity.showPopErr(responseInfo.getError());
                            } else if (errno == -408) {
                                ToastHelper.showShortError(mContext, responseInfo.getError());
                            } else {
                                ToastHelper.showShortError(mContext, responseInfo.getError());
                            }
                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        Log.d(TAG, "fetchToken onFail: " + e);
                        // A transport failure resets the same state as a reply, so the user can
                        // enter the code again.
                        isFetchCode = false;
                        mCodeInputView.clearCode();
                        DialogHelper.removeLoadingDialog();
                        ToastHelper.showShortError(mContext, R.string.one_login_str_net_work_fail);
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    }
                });
    }

    private void showTokenFailButton(CommonDialog.IconType it, String title, String msg) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        final DialogHelper dialogER = new DialogHelper(getActivity());
        dialogER.setIconType(it);
        // msg is split on "&" and each piece is passed as separate content; submitting cancels the
        // dialog.
        dialogER.setTitleContent(title, msg.split("&"));
        dialogER.setButtonType(CommonDialog.ButtonType.ONE);
        dialogER.setSubmitBtnText(getResources().getString(R.string.one_login_str_confirm));
        dialogER.setListener(new DialogHelper.DialogHelperListener() {
            @Override
            public void submitOnly() {
                super.submitOnly();
                dialogER.cancel();
            }
        });
        dialogER.show();
    }

    private void autoLogin() {
        String phone = PhoneUtils.getNormalPhone();
        // A phone that is empty or fails LoginHelper.isNum shows the count-error tip and sends
        // nothing.
        if (TextUtils.isEmpty(phone) || !LoginHelper.isNum(phone)) {
            ToastHelper.showLongInfo(mContext, R.string.one_login_str_phone_number_count_error);
            return;
        }
        // Only a non-empty code that differs from the last one submitted goes on, so resuming
        // twice with the same code sends one request; any loading dialog is swapped for the
        // checking one first.
        if (!TextUtils.isEmpty(mSmsCode) && !mSmsCode.equals(mOldSmsCode)) {
            Log.d("CodeFragment", "oldCode: " + mOldSmsCode);
            Log.d("CodeFragment", "LoginActivity autoLogin");
            mOldSmsCode = mSmsCode;
            DialogHelper.removeLoadingDialog();
            if (getActivity() != null) {
                DialogHelper.loadingDialog(getActivity(), getString(R.string.one_login_str_checking_please_wait),
                        false, null);
            }
            getTokenForServerCode(mSmsCode);
        }
    }

    class TipLinkListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            WebViewListener listener = WebViewListenerHolder.getListener();
            // Opens the terms page through the WebViewListener held in WebViewListenerHolder;
            // nothing happens when none is registered or the activity is gone.
            if (listener == null || getActivity() == null) {
                return;
            }
            WebViewModelProxy proxy = new WebViewModelProxy();
            proxy.setActivity(getActivity());
            proxy.setTitle(mContext.getResources().getString(R.string.one_login_str_law_web_title));
            proxy.setUrl(TAXI_SERVICE_TERM_WEB_URL);
            listener.callWebView(proxy);
        }
    }

    /**
     * Address that TipLinkListener hands to the web view; it is public and non-final, so other
     * code can reassign it before a click.
     */
    public static String TAXI_SERVICE_TERM_WEB_URL = "http://static.service.example/webapp/pages/service-items.html";

}
