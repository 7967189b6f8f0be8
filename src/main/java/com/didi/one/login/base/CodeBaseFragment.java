/*
 * A complete code sets mIsVerifying, shows the progress dialog and calls the subclass's
 * verification; the store's answers are posted to the main thread, and verifyResult or a failed
 * request clears the flag. Tapping the retry view restarts a 60 s CountDownTimer that keeps that
 * view disabled, then calls doFetchCode and picks captcha, voice offer or toast from the errno.
 * The "not received" view fetches a server code, sends it through LoginSmsMgrHelper and sets
 * mServerCodeSent. The next onResume then polls fetchTokenV2ForDriver with that code. onDestroy
 * cancels the timer, drops pending handler posts and unregisters any SMS observer still
 * registered.
 */
package com.didi.one.login.base;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.didi.one.login.AvailableState;
import com.didi.one.login.CoreController;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.utils.LoginSmsMgr;
import com.didi.one.login.utils.LoginSmsMgrHelper;
import com.didi.one.login.view.CodeInputView;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.UiThreadHandler;
import com.didi.sdk.view.dialog.AlertController;
import com.didi.sdk.view.dialog.AlertDialogFragment;

/**
 * Base fragment for the SMS-code page. Subclasses pass their view ids to initBaseView, verify a typed code in
 * verification (through verifyPasswordForDriver / verifyIdentityForDriver) and handle the answer in verifyResult,
 * which runs on the main thread. This class keeps the 60 s resend count-down, resends the code, offers the voice
 * code and the "code not received" way (the phone sends the server's code by SMS, then the login uses it).
 */
public class CodeBaseFragment extends Fragment {

    /** Read from the arguments under "key_code_verification_type": what the code completes. */
    public enum VerificationType {
        VERIFY_PASSWORD_FOR_DRIVER,
        VERITY_IDENTITY_FOR_DRIVER,
        VERIFY_SERVER_CODE
    }

    /**
     * onTick turns this into whole seconds, so the "not received" threshold is 60000 / 1000 - 20 =
     * 40 seconds left.
     */
    private static final long WAIT_MILLIS = 60000;

    protected Context mContext;
    protected VerificationType mType;
    protected CodeInputView mCodeInputView;
    private TextView mRetryView;
    private TextView mNotReceivedView;
    private CountDownTimer mTimer;
    /**
     * Set by a complete code. Cleared only by verifyResult or by a failed request, so a complete
     * code typed in between starts nothing.
     */
    private boolean mIsVerifying;
    /**
     * Set from fetchServerCode's answer; verifyServerCode returns at once while it is null or
     * empty.
     */
    private String mServerCode;
    /**
     * Consumed by the next onResume, which clears it before polling, so each server code starts at
     * most one polling run.
     */
    private boolean mServerCodeSent;
    /**
     * Counts the -302 answers in the current polling run; onResume resets it to 0 before the first
     * request.
     */
    private int mServerCodeTries;
    /**
     * Kept so onDestroy can unregister the pair if no SMS change arrived; onSmsChanged unregisters
     * them itself and nulls this field.
     */
    private LoginSmsMgr.SmsObserver mSmsObserver;
    private LoginSmsMgr.SmsListener mSmsListener;
    /**
     * Runs the SMS observer and the 3 s polling retries on the main thread; onDestroy removes
     * every pending post on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When the key is missing, mType stays null; sendCode and voiceDialog then pass true,
            // since null != VERITY_IDENTITY_FOR_DRIVER.
            mType = (VerificationType) bundle.getSerializable("key_code_verification_type");
        }
    }

    protected void initBaseView(View codeView, int codeInputId, int retryId, int notReceivedId) {
        mCodeInputView = codeView.findViewById(codeInputId);
        mCodeInputView.setInputCompleteListener(new CodeInputView.InputCompleteListener() {
            @Override
            public void onInputComplete(String code) {
                // The isAdded check comes first because the dialog needs the activity and its
                // string resource.
                if (!mIsVerifying && isAdded()) {
                    mIsVerifying = true;
                    LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_logining), false);
                    verification(code, mType);
                }
            }
        });
        mRetryView = codeView.findViewById(retryId);
        mRetryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        mNotReceivedView = codeView.findViewById(notReceivedId);
        mNotReceivedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getServerCode();
            }
        });
    }

    /**
     * The host asks for a new count-down ("key_code_start_count_down") and may bring a voice-code tip
     * ("key_show_voice", "key_voice_tip"); both are taken once. Back from sending the server's code by SMS, the
     * login with that code starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        if (args != null && args.getBoolean("key_code_start_count_down", false)) {
            // The key is removed once used, so a later resume of the same fragment does not
            // restart the count-down.
            args.remove("key_code_start_count_down");
            startCountDown();
        }
        if (args != null && args.getBoolean("key_show_voice", false)) {
            // Removed the same way, so the voice dialog is offered once for one set of arguments.
            args.remove("key_show_voice");
            voiceDialog(args.getString("key_voice_tip"));
        }
        if (mServerCodeSent) {
            // The flag is cleared and the try count reset before polling, so the run starts with
            // its full 10 requests and a later resume does not start a second run.
            mServerCodeSent = false;
            mServerCodeTries = 0;
            verifyServerCode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Passing null removes every pending callback and message, including a scheduled 3 s
        // verifyServerCode retry, so no request starts after destroy.
        mHandler.removeCallbacksAndMessages(null);
        // A non-null observer means onSmsChanged has not run yet; once it runs it nulls the field,
        // so the pair is never unregistered twice.
        if (mSmsObserver != null) {
            LoginSmsMgrHelper.unregisterSmsObserver(mContext, mSmsObserver);
            LoginSmsMgrHelper.unregisterSmsListeners(mSmsListener);
            mSmsObserver = null;
        }
    }

    /** Verifies the typed code; subclasses call the verify method that fits the type. */
    protected void verification(String code, VerificationType type) {
    }

    /** The answer to a verification; subclasses handle it after calling this. */
    protected void verifyResult(ResponseInfo info, VerificationType type) {
        // A subclass override that skips this call leaves mIsVerifying true, and every later
        // complete code is then ignored.
        mIsVerifying = false;
    }

    protected void verifyPasswordForDriver(String encryptPassword, String rsaKey, String code) {
        LoginStore.getInstance().passwordLogin4Driver(mContext, PhoneUtils.getNormalPhone(), encryptPassword, rsaKey,
                code, LoginStore.getLat(), LoginStore.getLng(), PhoneUtils.getECountryCode().getCountryCode(),
                GlobalizationController.getInstance().getLocCountry(),
                verifyListener(VerificationType.VERIFY_PASSWORD_FOR_DRIVER));
    }

    protected void verifyIdentityForDriver(String idNumber, String code) {
        LoginStore.getInstance().identityAuth4Driver(mContext, PhoneUtils.getNormalPhone(), idNumber, code,
                LoginStore.getLat(), LoginStore.getLng(), PhoneUtils.getECountryCode().getCountryCode(),
                GlobalizationController.getInstance().getLocCountry(),
                verifyListener(VerificationType.VERITY_IDENTITY_FOR_DRIVER));
    }

    /** The store answers on its network thread: the result is handed to the page on the main thread. */
    private ResponseListener<ResponseInfo> verifyListener(final VerificationType type) {
        return new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(final ResponseInfo info) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the page is detached, only the dialog is dismissed; verifyResult is
                        // skipped.
                        if (isAdded()) {
                            verifyResult(info, type);
                        } else {
                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        }
                    }
                });
            }

            @Override
            public void onFail(Throwable t) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reset before the isAdded check, so after a failed request a new complete
                        // code can always start another attempt.
                        mIsVerifying = false;
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        if (isAdded()) {
                            // The typed code is cleared so the user retypes it; the toast uses the
                            // application context.
                            mCodeInputView.clearCode();
                            ToastHelper.showShortError(mContext, R.string.one_login_str_net_work_fail);
                        }
                    }
                });
            }
        };
    }

    private void startCountDown() {
        // The old timer is cancelled so two timers never update the retry view at once.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(WAIT_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isAdded()) {
                    return;
                }
                // Integer division truncates: 39999 ms left gives 39 seconds.
                int seconds = (int) (millisUntilFinished / 1000);
                mRetryView.setEnabled(false);
                mRetryView.setText(getString(R.string.one_login_str_resend_str2, seconds));
                // 20 s after sending, a phone outside the US may take the "not received" way
                if (seconds <= WAIT_MILLIS / 1000 - 20 && !AvailableState.isInAmerican()) {
                    mNotReceivedView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                // Also reached directly from sendCode's onFail, hence the same isAdded guard as
                // onTick.
                if (isAdded()) {
                    mRetryView.setEnabled(true);
                    mRetryView.setText(R.string.one_login_str_click_retry);
                }
            }
        }.start();
    }

    /** Sends the code again: a captcha first when the server asks for one, a voice-code offer when it says so. */
    private void sendCode() {
        if (!isAdded()) {
            return;
        }
        // Started before the request, so the retry view is already disabled while doFetchCode is
        // in flight.
        startCountDown();
        CoreController.doFetchCode(mContext, PhoneUtils.getECountryCode().getCountryCode(),
                GlobalizationController.getInstance().getLocCountry(),
                mType != VerificationType.VERITY_IDENTITY_FOR_DRIVER, new CoreController.FetCodeCallback() {
                    @Override
                    public void onSuccess(ResponseInfo info) {
                        // A null errno becomes -101, which matches none of the branches below, so
                        // only a non-empty error message is toasted.
                        int errno = info.getErrno() == null ? -101 : Integer.parseInt(info.getErrno());
                        // errno 0 means the code was sent; the count-down started above is left
                        // running.
                        if (!isAdded() || errno == 0) {
                            return;
                        }
                        // 1003 goes to the captcha page with next state 1 and this page's type.
                        // The captcha page passes its arguments on, so after a pass the code page
                        // gets the same verification type back.
                        if (errno == 1003 && getActivity() instanceof FragmentSwitcher) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("key_next_state", 1);
                            bundle.putSerializable("key_code_verification_type", mType);
                            ((FragmentSwitcher) getActivity()).transform(1, 5, bundle);
                        } else if (errno == 1002) {
                            // 1002 offers the voice code, with the server's text or the default
                            // tip when that text is empty.
                            voiceDialog(TextUtils.isEmpty(info.getError())
                                    ? getString(R.string.one_login_str_didi_voice_check) : info.getError());
                        } else if (!TextUtils.isEmpty(info.getError())) {
                            ToastHelper.showShortInfo(mContext, info.getError());
                        }
                    }

                    @Override
                    public void onFail() {
                        // mTimer is non-null here because startCountDown ran before the request.
                        // Calling onFinish directly re-enables the retry view at once instead of
                        // after 60 s.
                        mTimer.cancel();
                        mTimer.onFinish();
                    }
                });
    }

    /** Offers the code by phone call; confirming asks for a voice code. */
    private void voiceDialog(String tip) {
        if (!isAdded()) {
            return;
        }
        // The dialog needs an activity, hence the isAdded check above.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setIcon(AlertController.IconType.INFO);
        builder.setMessage(tip);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.one_login_str_confirm_btn), new AlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(AlertDialogFragment dialog, View which) {
                dialog.dismiss();
                // The answer only produces a toast; the count-down is neither restarted nor
                // changed.
                LoginStore.getInstance().fetchSMSCode(mContext, PhoneUtils.getNormalPhone(), 1,
                        PhoneUtils.getECountryCode().getCountryCode(), GlobalizationController.getInstance().getLocCountry(),
                        mType != VerificationType.VERITY_IDENTITY_FOR_DRIVER, new ResponseListener<ResponseInfo>() {
                            @Override
                            public void onSuccess(ResponseInfo info) {
                                ToastHelper.showLongCompleteMessage(mContext, R.string.one_login_str_didi_call_tip);
                            }

                            @Override
                            public void onFail(Throwable t) {
                                ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                            }
                        });
            }
        });
        // Shown in the parent fragment manager with no tag.
        builder.create().show(getParentFragmentManager(), null);
    }

    /** "Not received": the server gives a code that the phone sends to it by SMS. */
    private void getServerCode() {
        if (!isAdded()) {
            return;
        }
        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_getting_code_please_wait), false);
        LoginStore.getInstance().fetchServerCode(mContext, PhoneUtils.getNormalPhone(), new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo info) {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                // A missing answer or empty code leaves mServerCodeSent false, so the next
                // onResume starts no polling.
                if (isAdded() && info != null && !TextUtils.isEmpty(info.getCode())) {
                    mServerCode = info.getCode();
                    // The observer is bound to mHandler, so its callbacks run on the main thread.
                    // The local copy lets the listener unregister this observer even if the field
                    // changes later.
                    final LoginSmsMgr.SmsObserver observer = new LoginSmsMgr.SmsObserver(mContext, mHandler);
                    mSmsObserver = observer;
                    mSmsListener = new LoginSmsMgr.SmsListener() {
                        @Override
                        public void onSmsChanged(Cursor cursor) {
                            // Only the first change counts: the listener closes the cursor and
                            // unregisters both itself and the observer, so later SMS changes are
                            // not reported.
                            cursor.close();
                            LoginSmsMgrHelper.unregisterSmsObserver(mContext, observer);
                            LoginSmsMgrHelper.unregisterSmsListeners(this);
                            mSmsObserver = null;
                        }
                    };
                    LoginSmsMgrHelper.sendSms(mContext, info.getTarget_number(), info.getContent(), observer,
                            mSmsListener);
                    // Only set here; the login with the code starts at the next onResume, not
                    // right after sendSms.
                    mServerCodeSent = true;
                }
            }

            @Override
            public void onFail(Throwable t) {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                // Toasts with the application context, so this also works after detach.
                ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
            }
        });
    }

    /** Signs in with the server's code; until its SMS has reached the server (-302) it tries every 3 s, 10 times. */
    private void verifyServerCode() {
        // Also stops a scheduled retry that fires after the page is detached.
        if (!isAdded() || TextUtils.isEmpty(mServerCode)) {
            return;
        }
        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_checking_please_wait), false);
        LoginStore.getInstance().fetchTokenV2ForDriver(mContext, mServerCode, PhoneUtils.getNormalPhone(),
                LoginStore.getLat(), LoginStore.getLng(), 0, PhoneUtils.getECountryCode().getCountryCode(),
                GlobalizationController.getInstance().getLocCountry(), new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo info) {
                        if (!isAdded()) {
                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                            return;
                        }
                        // A null errno becomes -101, which falls to the final branch and is shown
                        // as an error.
                        int errno = info.getErrno() == null ? -101 : Integer.parseInt(info.getErrno());
                        if (errno == 0) {
                            verifyResult(info, VerificationType.VERIFY_SERVER_CODE);
                        } else if (errno == -302 && ++mServerCodeTries < 10) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    verifyServerCode();
                                }
                            }, 3000);
                        } else {
                            // Any other errno ends the run; mServerCode is kept, so a later resume
                            // with a fresh flag could poll with it again.
                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                            ToastHelper.showShortError(mContext, info.getError());
                        }
                    }

                    @Override
                    public void onFail(Throwable t) {
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        ToastHelper.showShortError(mContext, R.string.one_login_str_net_work_fail);
                    }
                });
    }
}
