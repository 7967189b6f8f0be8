/*
 * Runs the SMS verification-code step of a phone login: it shows the current phone number, counts
 * down before a resend is allowed, and exchanges a code for a login token. There are two routes to
 * the token request. The code input view's completion callback goes through startLogin to
 * getToken. The "not received" route instead fetches a callback code from the server, sends it by
 * SMS from the device, and on the next resume runs autoLogin and then getTokenForServerCode, which
 * SmsHandler can repeat. The flags isSendSms, isTakeCode and isFetchCode, along with mSmsCode and
 * mOldSmsCode, are shared state between listeners, the handler and the lifecycle callbacks.
 * Observers registered in onAttach and onActivityCreated are released in onDestroy.
 */
package com.didi.one.login.card.view.fragment;

import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.one.login.AvailableState;
import com.didi.one.login.CoreController;
import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.card.view.ICodeView;
import com.didi.one.login.card.view.ILoginView;
import com.didi.one.login.card.view.component.CardCodeInputView;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginCodeGetter;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.LoginHelper;
import com.didi.one.login.util.LoginSoundEngine;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.utils.LoginSmsMgr;
import com.didi.one.login.utils.LoginSmsMgrHelper;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.one.login.webview.WebViewListener;
import com.didi.one.login.webview.WebViewListenerHolder;
import com.didi.one.login.webview.WebViewModelProxy;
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
 * The host Activity may implement FragmentSwitcher, FinishOrJumpListener and ILoginView. Each
 * interface it does not implement leaves its field null, and every use checks for that.
 */
public class CardCodeFragment extends Fragment implements ICodeView {
    public static final String TAG = "CardCodeFragment";
    /**
     * Public and mutable, so other code can swap the terms page that TipLinkListener opens.
     */
    public static String TAXI_SERVICE_TERM_WEB_URL = "http://static.example/webapp/pages/service-items.html";
    /**
     * Compared with both LoginStore.getUserType(), which picks tips and analytics events, and
     * LoginStore.getPop(), which picks the route after a successful login.
     */
    private static final String NEW_USER = "1";
    protected Activity mActivity;
    protected FragmentSwitcher mFragmentSwitcher;
    protected FinishOrJumpListener mFinishOrJumpListener;
    protected ILoginView mLoginView;
    private TextView mRetryBtn;
    private TextView mNotReceived;
    private TextView mPhoneNumberTextView;
    private TextView mTips;
    private LoginCodeGetter mCodeGetter;
    private Context mContext;
    private VoiceListener mVoiceListener = new VoiceListener();
    private TimeCount mTimeCount = null;
    private LoginSmsMgr.SmsObserver mSmsObserver;
    private LoginSmsMgr.SmsListener mSmsListener;
    /**
     * True from onResume until onStop. While false, codes read from the SMS inbox are not written
     * into the input view.
     */
    private boolean mIsResumed = false;
    /**
     * Callback code from fetchServerCode; getTokenForServerCode sends it back to the server as the
     * login code.
     */
    public String mSmsCode;
    /**
     * Set by SmsHandler when the outgoing SMS row changes, and consumed by onResume.
     */
    public boolean isSendSms = false;
    /**
     * Set 500 ms after a callback code arrives so that the next onResume tries autoLogin even if
     * no SMS state change was seen.
     */
    public boolean isTakeCode = false;
    /**
     * Counts server retries after errno -302 in getTokenForServerCode. The limit is 10, and
     * ServerCodeListener resets it.
     */
    public int tryTimes = 0;
    public SmsHandler mSmsHandler = new SmsHandler(this);
    /**
     * Last callback code autoLogin submitted, so repeated resumes do not submit the same code
     * twice.
     */
    public String mOldSmsCode;
    /**
     * Lock so that only one getToken request runs at a time. It is released on every path getToken
     * can end on.
     */
    private boolean isFetchCode = false;
    /**
     * Resend countdown length: 60 000 ms, ticking once per second in TimeCount.
     */
    private long waitMilliSecond = 60 * 1000;
    private CardCodeInputView mCodeInputView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the application context so the long-lived observers and callbacks below do not
        // hold on to the Activity.
        mContext = context.getApplicationContext();
        // The callback fills the input view with a code read from incoming SMS, but only while the
        // fragment is resumed. Otherwise the code is dropped.
        mCodeGetter = new LoginCodeGetter(new Handler(), mContext,
                new LoginCodeGetter.Callback() {
                    @Override
                    public void onReceive(String code) {
                        Log.d("code", code);
                        if (mIsResumed) {
                            mCodeInputView.setCode(code);
                        }
                    }
                });

        // Watches the whole SMS provider tree, with descendants included. The matching unregister
        // is in onDestroy.
        mContext.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mCodeGetter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the optional host interfaces once. A host that implements none of them still
        // works, but login success then neither switches page nor finishes.
        mActivity = getActivity();
        if (mActivity instanceof FragmentSwitcher) {
            mFragmentSwitcher = (FragmentSwitcher) mActivity;
        }
        if (mActivity instanceof FinishOrJumpListener) {
            mFinishOrJumpListener = (FinishOrJumpListener) mActivity;
        }
        if (mActivity instanceof ILoginView) {
            mLoginView = (ILoginView) (mActivity);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before ServerCodeListener can run, because getServerCode passes it to sendSms
        // and the SMS listener unregisters it.
        mSmsObserver = new LoginSmsMgr.SmsObserver(mContext, new Handler());
        if (mLoginView != null) {
            mLoginView.hidePopErr();
        }
        initSmsListener();
        // Reuses a timer that doFetchCode may already have created. start() restarts the 60-second
        // countdown from the beginning.
        if (mTimeCount == null) {
            mTimeCount = new TimeCount(waitMilliSecond, 1000, this);
        }
        mTimeCount.start();
        Bundle b = getArguments();
        // When the caller asks for the voice-dial prompt, the login view's own voice-dial option
        // is turned off and the dialog is opened right away with the supplied text.
        if (b != null && b.getBoolean("key_show_voice_dial", false)) {
            if (mLoginView != null) {
                mLoginView.setShowVoiceDial(false, "");
            }

            voiceDialog(b.getString("key_voice_dial_content"));
        }

        mCodeInputView.setFocus(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The phone string is appended to the label text that comes from the layout, with a space
        // between them.
        View v = inflater.inflate(R.layout.one_login_layout_f_card_code, container, false);
        mPhoneNumberTextView = (TextView) v.findViewById(R.id.login_phone_number);
        StringBuilder sb = new StringBuilder(mPhoneNumberTextView.getText())
                .append(" ")
                .append(PhoneUtils.toSpecialPhone(PhoneUtils.getNormalPhone()));
        mPhoneNumberTextView.setText(sb.toString());

        mRetryBtn = (TextView) v.findViewById(R.id.login_retry);
        mRetryBtn.setOnClickListener(new FetchCodeListener());
        mNotReceived = (TextView) v.findViewById(R.id.login_code_not_received);
        mNotReceived.setOnClickListener(new ServerCodeListener());

        mCodeInputView = (CardCodeInputView) v.findViewById(R.id.code_input);
        // A completed code entry goes straight to startLogin, whose isFetchCode lock drops repeat
        // completions while a request is in flight.
        mCodeInputView.setInputCompleteListener(new CardCodeInputView.InputCompleteListener() {
            @Override
            public void onInputComplete(String code) {
                startLogin(code);
            }
        });

        mTips = (TextView) v.findViewById(R.id.login_law);
        mTips.setOnClickListener(new TipLinkListener());
        // INVISIBLE rather than GONE keeps the tip's layout space for users who are not new.
        if (NEW_USER.equals(LoginStore.getUserType())) {
            mTips.setVisibility(View.VISIBLE);
        } else {
            mTips.setVisibility(View.INVISIBLE);
        }

        // Same screen, different analytics event name depending on whether the user is new.
        if (NEW_USER.equals(LoginStore.getUserType())) {
            OmegaSDK.trackEvent("tone_p_x_account_code_sw");
        } else {
            OmegaSDK.trackEvent("tone_p_x_account_reliefcode_sw");
        }
        return v;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    /**
     * Builds the one-shot listener that sendSms reports to. It reads the type column of the
     * changed SMS row and closes the cursor itself. Type 1 shows a toast and posts 9000, type 2
     * posts -9000, and any other type posts 9001. Both 9000 and 9001 set isSendSms. After the
     * first event, the listener unregisters itself and the observer, so later SMS changes are
     * ignored until a new send.
     */
    private void initSmsListener() {
        mSmsListener = new LoginSmsMgr.SmsListener() {
            @Override
            public void onSmsChanged(Cursor cursor) {
                int ty = cursor.getInt(cursor.getColumnIndex("type"));
                cursor.close();
                Log.d(TAG, "onSmsChanged type: " + ty);
                // message type of the SMS provider row
                switch (ty) {
                    case 1:
                        // getString needs the fragment attached, so the toast is skipped when it
                        // is not.
                        if (isAdded()) {
                            ShadowToast.show(Toast.makeText(mContext, getString(R.string.one_login_str_send_success), Toast.LENGTH_SHORT));
                        }
                        mSmsHandler.sendEmptyMessage(9000);
                        break;
                    case 2:
                        mSmsHandler.sendEmptyMessage(-9000);
                        break;
                    default:
                        // Posting 9001 only when none is pending keeps a burst of other-type rows
                        // from queuing duplicate messages.
                        if (!mSmsHandler.hasMessages(9001)) {
                            mSmsHandler.sendEmptyMessage(9001);
                        }
                        break;
                }

                // Unregistering the observer is skipped when the fragment is detached. In that
                // case onDestroy unregisters it instead.
                if (isAdded()) LoginSmsMgrHelper.unregisterSmsObserver(mContext, mSmsObserver);
                LoginSmsMgrHelper.unregisterSmsListeners(mSmsListener);
            }
        };
    }

    @Override
    public void onResume() {
        // Runs when the user comes back, typically after the SMS send. If a send was seen, both
        // flags are cleared and autoLogin runs. If only isTakeCode is set, it stays set, so every
        // later resume calls autoLogin again; mOldSmsCode keeps the same code from being submitted
        // twice.
        super.onResume();
        mIsResumed = true;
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
        mIsResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isSendSms = false;
        LoginSmsMgrHelper.unregisterSmsListeners(mSmsListener);
        LoginSmsMgrHelper.unregisterSmsObserver(mContext, mSmsObserver);
        if (mCodeGetter != null) {
            mContext.getContentResolver().unregisterContentObserver(mCodeGetter);
        }
    }

    /**
     * Shown only while attached to an Activity, since the builder and getFragmentManager need one.
     * Cancelling or confirming both remove the loading dialog, and confirming then asks for a code
     * through verification.
     */
    private void voiceDialog(String msg) {
        if (isAdded() && getActivity() != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(mActivity);
            builder.setIcon(AlertController.IconType.INFO);
            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setOnCancelListener(new AlertDialogFragment.OnCancelListener() {
                @Override
                public void onCancel(AlertDialogFragment fragment) {
                    DialogHelper.removeLoadingDialog();
                }
            });
            builder.setPositiveButton(
                    getString(R.string.one_login_str_confirm_btn), new AlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(AlertDialogFragment fragment, View v) {
                            DialogHelper.removeLoadingDialog();
                            if (fragment != null) {
                                fragment.dismiss();
                            }
                            verification();
                        }
                    });

            builder.create().show(getFragmentManager(), null);
        }
    }

    // 客服电话验证码
    private void verification() {
        final String phone = PhoneUtils.getNormalPhone();
        // Nothing is requested after the Activity is gone, and no loading dialog is removed on
        // this early return.
        if (mActivity == null) return;

        int countryId;
        // countryId is 1 when AvailableState.isInAmerican() is true, and 86 otherwise. The same
        // choice is repeated before every server request in this class.
        if (AvailableState.isInAmerican()) {
            countryId = 1;
        } else {
            countryId = 86;
        }

        // 区分获取验证码
        if (LoginHelper.isNum(phone)) {
            LoginStore.getInstance().fetchSMSCode(mContext, phone, 1, PhoneUtils.getECountryCode().getCountryCode(), countryId, true, new ResponseListener<ResponseInfo>() {
                @Override
                public void onSuccess(ResponseInfo rinfo) {
                    Log.d(TAG, "fetchSMSCode onSuccess: " + rinfo);
                    DialogHelper.removeLoadingDialog();

                    if (!TextUtils.isEmpty(rinfo.getError())) {
                        if (!"ok".equalsIgnoreCase(rinfo.getError())) {
                            ToastHelper.showShortError(mContext, rinfo.getError());
                        }
                    } else {
                        ToastHelper.showLongCompleteMessage(mContext, R.string.one_login_str_didi_call_tip);
                    }

                    if (!"ok".equalsIgnoreCase(rinfo.getError())) {
                        return;
                    }
                    ToastHelper.showShortCompleted(mContext, rinfo.getError());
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
     * Example: two completion callbacks before the server replies. The first sets isFetchCode and
     * calls getToken, while the second returns at the check. The lock is cleared only inside
     * getToken, when there is no Activity, on success, or on failure.
     */
    private void startLogin(String code) {
        if (!isFetchCode) {
            isFetchCode = true;
            LoginSoundEngine.getInstance().playMustSound(R.raw.one_login_sound_sfx_click);
            getToken(code);
        }
    }

    /**
     * Resend handler. The countdown restarts before the Activity check, so the button is disabled
     * even if no request is made. onFail cancels the countdown and runs onFinish by hand so that
     * retry is offered again at once. onSuccess maps errno to a silent case, a voice-call dialog,
     * a page switch, or a toast. A null errno becomes -101 and falls into the toast branch.
     */
    private void doFetchCode() {
        if (mTimeCount == null) {
            mTimeCount = new TimeCount(waitMilliSecond, 1000,
                    this);
        } else {
            // Calling onTick directly refreshes the button to the full 60 seconds and disables it
            // before start() delivers its first tick.
            mTimeCount.onTick(waitMilliSecond);
        }
        mTimeCount.start();

        if (mActivity == null) return;
        int countryId;
        if (AvailableState.isInAmerican()) {
            countryId = 1;
        } else {
            countryId = 86;
        }

        CoreController.doFetchCode(mContext, PhoneUtils.getECountryCode().getCountryCode(), countryId, true,
                new CoreController.FetCodeCallback() {

                    @Override
                    public void onFail() {
                        mTimeCount.cancel();
                        mTimeCount.onFinish();
                    }

                    @Override
                    public void onSuccess(ResponseInfo info) {
                        int no = -101;
                        if (info.getErrno() == null) {
                            no = -101;
                        } else {
                            no = Integer.valueOf(info.getErrno());
                        }
                        switch (no) {
                            case 0:
                                break;
                            case 1002:
                                // If the server sends no text, the default voice-check message is
                                // stored into info so that voiceDialog always receives a message.
                                if (TextUtils.isEmpty(info.getError())) {
                                    info.setError(getString(R.string.one_login_str_didi_voice_check));
                                }
                                voiceDialog(info.getError());
                                break;
                            case 1003:
                                // Tells the login view about the state change before asking the
                                // switcher to replace this page.
                                if (mLoginView != null) mLoginView.setPreStat(1);

                                if (mFragmentSwitcher != null) {
                                    mFragmentSwitcher.transform(1, 5, null);
                                }
                                break;
                            default:
                                if (!TextUtils.isEmpty(info.getError())) {
                                    ToastHelper.showShortInfo(mContext, info.getError());
                                } else {
                                    ToastHelper.showShortInfo(mContext, R.string.one_login_str_setvice_wander_tip);
                                }
                                break;
                        }
                    }

                });
    }

    // 获取callbackcode
    private void getServerCode(String phone) {
        LoginStore.getInstance().fetchServerCode(mContext, phone, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo rinfo) {
                Log.d(TAG, "getServerCode onSuccess: " + rinfo);
                if (rinfo != null && !TextUtils.isEmpty(rinfo.getCode())) {
                    mSmsCode = rinfo.getCode();
                    LoginSmsMgrHelper.sendSms(mContext, rinfo.getTarget_number(), rinfo.getContent(), mSmsObserver, mSmsListener);
                    mSmsHandler.sendEmptyMessageDelayed(2014, 500L);
                } else {
                    DialogHelper.removeLoadingDialog();
                    ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                }
            }

            @Override
            public void onFail(Throwable e) {
                Log.d(TAG, "getServerCode onFail: " + e);
                DialogHelper.removeLoadingDialog();
                ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
            }
        });
    }

    // 通过短信code登录
    private void getTokenForServerCode(String callbackCode) {
        if (TextUtils.isEmpty(callbackCode)) return;

        final String phone = PhoneUtils.getNormalPhone();
        Log.d(TAG, "[getTokenForServerCode]: " + callbackCode);

        if (mActivity == null) return;

        int countryId;
        if (AvailableState.isInAmerican()) {
            countryId = 1;
        } else {
            countryId = 86;
        }

        LoginStore.getInstance().fetchTokenV2(mContext, callbackCode, phone,
                LoginStore.getLat(), LoginStore.getLng(), 0, PhoneUtils.getECountryCode().getCountryCode(), countryId, new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo rinfo) {
                        Log.d(TAG, "fetchTokenV2 onSuccess: " + rinfo);
                        // A missing errno counts as -101, so it takes the negative branch without
                        // a retry.
                        int no = rinfo.getErrno() == null ? -101 : Integer.parseInt(rinfo.getErrno());
                        if (no < 0) {
                            if (no == -302) {
                                if (tryTimes < 10) {
                                    tryTimes++;
                                    mSmsHandler.sendEmptyMessageDelayed(2015, 3000L);
                                } else {
                                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                    DialogHelper.removeLoadingDialog();
                                }
                            } else {
                                DialogHelper.removeLoadingDialog();
                            }

                            // Runs for every negative errno while attached, so the progress dialog
                            // closes even while a -302 retry is still pending.
                            if (getActivity() != null) LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        } else if (no == 0) {
                            PhoneUtils.savePhone(PhoneUtils.getNormalPhone());

                            Bundle bundle = CoreController.getBundle();
                            if (null != bundle) {
                                bundle.getString("key_lat");
                                bundle.getString("key_lng");
                                bundle.getBundle("key_bundle");
                            }

                            // UI feedback and routing need the Activity. Without it, only the
                            // loading dialog is removed.
                            if (getActivity() != null) {
                                if (mLoginView != null) mLoginView.hidePopErr();
                                ToastHelper.showShortCompleted(mActivity, R.string.one_login_str_login_success);
                                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                if (NEW_USER.equals(LoginStore.getPop())) {
                                    // set main through switcher
                                    if (mFragmentSwitcher != null) {
                                        mFragmentSwitcher.transform(1, 4, null);
                                    }
                                } else {
                                    // callback and finish
                                    if (mFinishOrJumpListener != null)
                                        mFinishOrJumpListener.onFinishOrJump();
                                }
                                // Passes the bundle from CoreController, which may be null, on to
                                // the user-info request.
                                CoreController.getInfo(mActivity, bundle);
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

    // 通过用户输入验证码登录
    private void getToken(String code) {
        if (TextUtils.isEmpty(code)) return;

        final String phone = PhoneUtils.getNormalPhone();
        final Activity context = getActivity();

        // Releasing the lock here matters: startLogin set it, and no response callback will run to
        // clear it.
        if (context == null) {
            // release lock
            isFetchCode = false;
            return;
        }

        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_logining), false);
        int countryId;
        if (AvailableState.isInAmerican()) {
            countryId = 1;
        } else {
            countryId = 86;
        }

        LoginStore.getInstance().fetchTokenV2(context, code, phone,
                LoginStore.getLat(), LoginStore.getLng(), 0, PhoneUtils.getECountryCode().getCountryCode(), countryId, new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo rinfo) {
                        Log.d(TAG, "fetchTokenV2 onSuccess: " + rinfo);
                        mCodeInputView.clearCode();
                        isFetchCode = false;
                        // A null errno becomes -101 and is reported as a failure with
                        // rinfo.getError().
                        int no = rinfo.getErrno() == null ? -101 : Integer.parseInt(rinfo.getErrno());
                        if (no != 0) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("status", 0);
                            OmegaSDK.trackEvent("tone_p_x_code_autologin_ck", params);
                            DialogHelper.removeLoadingDialog();
                            if (no == -301) {
                                ToastHelper.showLongError(mContext, rinfo.getError());
                            } else if (no == -302) {
                                if (mLoginView != null) mLoginView.showPopErr(rinfo.getError());
                            } else if (no == -408) {
                                ToastHelper.showShortError(mContext, rinfo.getError());
                            } else {
                                ToastHelper.showShortError(mContext, rinfo.getError());
                            }

                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        } else {
                            Map<String, Object> params = new HashMap<>();
                            params.put("status", 1);
                            OmegaSDK.trackEvent("tone_p_x_code_autologin_ck", params);

                            PhoneUtils.savePhone(PhoneUtils.getNormalPhone());
                            Bundle bundle = CoreController.getBundle();
                            if (null != bundle) {
                                bundle.getString("key_lat");
                                bundle.getString("key_lng");
                                bundle.getBundle("key_bundle");
                            }
                            if (mLoginView != null) mLoginView.hidePopErr();
                            ToastHelper.showShortCompleted(context, R.string.one_login_str_login_success);
                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                            if (NEW_USER.equals(LoginStore.getPop())) {
                                // set main through switcher
                                if (mFragmentSwitcher != null) {
                                    mFragmentSwitcher.transform(1, 4, null);
                                }
                            } else {
                                // callback and finish
                                if (mFinishOrJumpListener != null)
                                    mFinishOrJumpListener.onFinishOrJump();
                            }
                            CoreController.getInfo(context, bundle);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        Log.d(TAG, "fetchToken onFail: " + e);
                        isFetchCode = false;
                        mCodeInputView.clearCode();
                        DialogHelper.removeLoadingDialog();
                        ToastHelper.showShortError(mContext, R.string.one_login_str_net_work_fail);
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    }
                });
    }

    // auto log in using the fetched callbackCode
    private void autoLogin() {
        String phone = PhoneUtils.getNormalPhone();
        if (TextUtils.isEmpty(phone) || !LoginHelper.isNum(phone)) {
            ToastHelper.showLongInfo(mContext, R.string.one_login_str_phone_number_count_error);
            return;
        }

        if (TextUtils.isEmpty(mSmsCode) || mSmsCode.equals(mOldSmsCode)) {
            return;
        }

        Log.d(TAG, "oldCode: " + mOldSmsCode);
        Log.d(TAG, "LoginPresenter autoLogin");

        mOldSmsCode = mSmsCode;
        DialogHelper.removeLoadingDialog();
        if (getActivity() != null) {
            DialogHelper.loadingDialog(getActivity(), getString(R.string.one_login_str_checking_please_wait), false, null);
        }
        getTokenForServerCode(mSmsCode);
    }

    /**
     * Opens the terms page in the host's web view. It does nothing when no WebViewListener is
     * registered or the fragment has no Activity.
     */
    class TipLinkListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            WebViewListener webViewListener = WebViewListenerHolder.getListener();

            if (webViewListener == null || getActivity() == null) {
                return;
            }

            WebViewModelProxy model = new WebViewModelProxy();
            model.setActivity(getActivity());
            model.setTitle(mContext.getResources().getString(
                    R.string.one_login_str_law_web_title));
            model.setUrl(TAXI_SERVICE_TERM_WEB_URL);
            webViewListener.callWebView(model);
        }
    }

    /**
     * Starts the server-code route. Because tryTimes is reset here, each tap gets a fresh budget
     * of 10 retries for -302. The analytics event is recorded even when the fragment is detached
     * and nothing else happens.
     */
    class ServerCodeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (NEW_USER.equals(LoginStore.getUserType())) {
                OmegaSDK.trackEvent("tone_p_x_code_notrcv_ck");
            } else {
                OmegaSDK.trackEvent("tone_p_x_reliefcode_notrcv_ck");
            }
            // 重置计数器
            tryTimes = 0;
            if (!isAdded()) return;
            Log.d(TAG, "ServerCodeListener onClick #1");
            String phone = PhoneUtils.getNormalPhone();
            // The loading dialog opened here is closed by getServerCode when no code comes back,
            // or replaced later by autoLogin.
            if (getActivity() != null) {
                // The loading dialog shown here is removed in getServerCode when no code comes,
                // or later by autoLogin.
                DialogHelper.loadingDialog(getActivity(), getString(R.string.one_login_str_getting_code_please_wait), false, null);
            }
            getServerCode(phone);
        }

    }

    /**
     * Countdown that drives the resend button. It holds the fragment weakly, so pending ticks do
     * not keep a destroyed fragment alive. Each callback returns early when the fragment is gone,
     * detached, or has no button yet.
     */
    static class TimeCount extends CountDownTimer {
        WeakReference<CardCodeFragment> mFrag;

        public TimeCount(long millisInFuture, long countDownInterval, CardCodeFragment fragment) {
            super(millisInFuture, countDownInterval);
            mFrag = new WeakReference<>(fragment);
        }

        @Override
        public void onFinish() {
            CardCodeFragment fragment = mFrag.get();
            if (fragment == null || fragment.mRetryBtn == null || !fragment.isAdded()) {
                return;
            }
            fragment.mRetryBtn.setEnabled(true);
            fragment.mRetryBtn.setText(fragment.getString(R.string.one_login_str_send_retry));
            fragment.mRetryBtn.setTextColor(fragment.getResources().getColor(R.color.one_login_color_dark_gray));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            CardCodeFragment fragment = mFrag.get();
            if (fragment == null || fragment.mRetryBtn == null || !fragment.isAdded()) {
                return;
            }
            fragment.mRetryBtn.setEnabled(false);

            // Example: with 39 500 ms left, sec is 39. That is at most 60 - 20 = 40, so once 20
            // seconds have passed outside the American region, the "not received" link is shown.
            // This class only ever makes it visible.
            int sec = (int) (millisUntilFinished / 1000);
            if (sec <= fragment.waitMilliSecond / 1000 - 20 && !AvailableState.isInAmerican()) {
                fragment.mNotReceived.setVisibility(View.VISIBLE);
            }
            fragment.mRetryBtn.setText(String.format(fragment.getResources().getString(R.string.one_login_str_resend_str1), sec));
            fragment.mRetryBtn.setTextColor(fragment.getResources().getColor(R.color.one_login_color_light_s_gray));
        }

    }

    /**
     * Resend tap: restarts the countdown and requests a new code, then records an event that
     * depends on the user type.
     */
    class FetchCodeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "FetchCodeListener onClick");
            doFetchCode();
            if (NEW_USER.equals(LoginStore.getUserType())) {
                OmegaSDK.trackEvent("tone_p_x_code_resend_ck");
            } else {
                OmegaSDK.trackEvent("tone_p_x_reliefcode_resend_ck");
            }
        }

    }

    /**
     * Dialog callbacks that clear the loading dialog. Submit also requests a code through
     * verification.
     */
    class VoiceListener extends DialogHelper.DialogHelperListener {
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

    /**
     * Static, with a weak reference, so messages still in the queue, such as a delayed 2014 or
     * 2015, do not keep the fragment alive. The no-argument Handler constructor binds it to the
     * Looper of the thread that constructs the fragment.
     */
    private static class SmsHandler extends Handler {
        WeakReference<CardCodeFragment> mFrag;

        SmsHandler(CardCodeFragment fragment) {
            super();
            mFrag = new WeakReference<>(fragment);
        }

        /**
         * Turns posted message codes into fragment state. 9000 and 9001 set isSendSms, 2014 sets
         * isTakeCode, and 2015 repeats the server-code token request. -9000 and 2012 only log.
         * Nothing runs once the fragment has been collected.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CardCodeFragment fragment = mFrag.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case -9000:
                    Log.d(TAG, "[SmsHandler] send failed");
                    // 发送失败
                    break;
                case 2012:
                    Log.d(TAG, "[SmsHandler] auto login tip");
                    break;
                case 2014:
                    Log.d(TAG, "[SmsHandler] take code");
                    fragment.isTakeCode = true;
                    break;
                case 2015:
                    Log.d(TAG, "[SmsHandler] fetch_token_r");
                    // Re-sends whatever mSmsCode holds when the message is handled, so a new code
                    // fetched in between is used instead of the old one.
                    fragment.getTokenForServerCode(fragment.mSmsCode);
                    break;
                case 9000:
                    Log.d(TAG, "[SmsHandler] sending | send success");
                    // 发送成功
                    fragment.isSendSms = true;
                    break;
                case 9001:
                    Log.d(TAG, "[SmsHandler] sending | send success");
                    fragment.isSendSms = true;
                    break;
                default:
                    break;
            }
        }
    }
}
