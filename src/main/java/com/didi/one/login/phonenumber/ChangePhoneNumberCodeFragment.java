/*
 * Drives the screen where the user confirms a new phone number by typing a verification code into
 * four boxes, resends the code, and submits the change. Typing, deleting or focusing a box moves
 * focus between the boxes and calls changePhoneNumber(false), which sends a verify request only
 * when the four boxes together hold exactly four characters and no request is pending. Resending
 * goes through sendCode, which restarts the countdown that disables the retry button; the server's
 * reply can restart the timer, ask for a voice code, or swap in the captcha fragment. A verify
 * reply can finish the change, clear the boxes, or show a dialog whose button resubmits with force
 * set to true. The mVerifying flag, the shared TimeCount and mVerifyType are the state these paths
 * share.
 */
package com.didi.one.login.phonenumber;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.didi.one.login.model.PostChangePhoneNumberVerify;
import com.didi.one.login.model.ResponseChangePhoneNumber;
import com.didi.one.login.model.ResponseChangePhoneNumberVerify;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.util.LoginHelper;
import com.didi.one.login.util.PhoneUtils;
import com.didi.sdk.address.R;
import com.didi.sdk.net.rpc.RpcCallback;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.view.dialog.ProgressDialogFragment;

import java.lang.ref.WeakReference;

public class ChangePhoneNumberCodeFragment extends Fragment {
    /**
     * Argument keys read in onActivityCreated: a boolean that opens the voice dialog as the screen
     * appears, and the text shown in that dialog.
     */
    public static final String KEY_SHOW_VOICE_DIAL = "key_show_voice_dial";
    public static final String KEY_VOICE_DIAL_CONTENT = "key_voice_dial_content";

    private EditText mCode1;
    private EditText mCode2;
    private EditText mCode3;
    private EditText mCode4;
    private TextView mRetryBtn;
    private TextView mPhoneNumberTextView;
    private TimeCount mTimeCount = null;
    /**
     * Full countdown of 60,000 ms; with the 1,000 ms tick interval the retry button counts down
     * from 60 seconds.
     */
    private long waitMilliSecond = 60 * 1000;
    /**
     * One dialog instance is reused for every verify request and dismissed in both callbacks.
     */
    private ProgressDialogFragment mProgressDialog = new ProgressDialogFragment();
    /**
     * Type of the last send request, 0 until one is made; the retry button reuses it, so after a
     * voice send (type 1) retry asks for a voice code again.
     */
    private int mVerifyType = 0;
    /**
     * Allows only one verify request at a time; both callbacks clear it before their isAdded
     * check, so it is reset even if the fragment was detached meanwhile.
     */
    private boolean mVerifying = false;
    private View.OnClickListener mRetryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendCode(mVerifyType);
        }
    };
    private View.OnClickListener mVoiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 1 = 语音验证码
            sendCode(1);
        }
    };

    /**
     * Gaining focus also tries to submit, so refocusing a box while all four are filled sends the
     * verify request again once no request is pending.
     */
    private View.OnFocusChangeListener mCodeFouceChanged = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Later steps call getActivity and resources, which need the fragment to be attached.
            if (!isAdded()) {
                return;
            }
            EditText et = (EditText) v;
            if (hasFocus) {
                et.setBackgroundResource(R.drawable.one_login_shape_bts_btn_orange_box_nor);
                LoginHelper.showInputMethod(getActivity(), et);
                changePhoneNumber(false);
            } else if (!TextUtils.isEmpty(et.getText())) {
                et.setBackgroundResource(R.drawable.one_login_shape_bts_btn_orange_box_nor);
            } else {
                et.setBackgroundResource(R.drawable.one_login_shape_bts_btn_gray_box_nor);
            }
        }
    };
    private TextWatcher mCodeTextWatcher = new TextWatcher() {
        // Set in onTextChanged: before == 0 means nothing was removed, so the edit is an
        // insertion; a deletion has before > 0.
        boolean forward;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            forward = before == 0;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher is shared by all four boxes, so the focused box tells which one changed.
            // Example: typing 7 into box 2 gives before 0 and moves focus to box 3; deleting it
            // gives before 1 and moves focus to box 1.
            boolean c1 = mCode1.isFocused();
            boolean c2 = mCode2.isFocused();
            boolean c3 = mCode3.isFocused();
            boolean c4 = mCode4.isFocused();
            if (c1) {
                if (forward) {
                    mCode2.requestFocus();
                }
            } else if (c2) {
                if (forward) {
                    mCode3.requestFocus();
                } else {
                    mCode1.requestFocus();
                }
            } else if (c3) {
                if (forward) {
                    mCode4.requestFocus();
                } else {
                    mCode2.requestFocus();
                }
            } else if (c4) {
                // Box 4 keeps focus on insertion because there is no box after it.
                if (!forward) {
                    mCode3.requestFocus();
                }
            }
            // Runs after every edit; it does nothing until the joined code has exactly four
            // characters.
            changePhoneNumber(false);
        }
    };
    private View.OnClickListener mForceChangeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changePhoneNumber(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.one_login_layout_f_code_change_phone, container, false);
        view.findViewById(R.id.login_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hands control to the activity's own back handling, while cancel finishes
                // the activity outright.
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.login_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mPhoneNumberTextView = (TextView) view.findViewById(R.id.login_phone_number);
        // The number shown here is the same one that sendCode and changePhoneNumber send to the
        // server.
        mPhoneNumberTextView.setText(PhoneUtils.getChangePhoneNumber());
        mRetryBtn = (TextView) view.findViewById(R.id.login_retry);
        mRetryBtn.setOnClickListener(mRetryClick);
        mCode1 = (EditText) view.findViewById(R.id.login_code_1);
        mCode1.setOnFocusChangeListener(mCodeFouceChanged);
        mCode1.addTextChangedListener(mCodeTextWatcher);
        // Handles delete on an already empty box, which fires no text change and so never reaches
        // the TextWatcher.
        mCode1.setOnKeyListener(keyListener);
        mCode2 = (EditText) view.findViewById(R.id.login_code_2);
        mCode2.setOnFocusChangeListener(mCodeFouceChanged);
        mCode2.addTextChangedListener(mCodeTextWatcher);
        mCode2.setOnKeyListener(keyListener);
        mCode3 = (EditText) view.findViewById(R.id.login_code_3);
        mCode3.setOnFocusChangeListener(mCodeFouceChanged);
        mCode3.addTextChangedListener(mCodeTextWatcher);
        mCode3.setOnKeyListener(keyListener);
        mCode4 = (EditText) view.findViewById(R.id.login_code_4);
        mCode4.setOnFocusChangeListener(mCodeFouceChanged);
        mCode4.addTextChangedListener(mCodeTextWatcher);
        mCode4.setOnKeyListener(keyListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView's caller order because it focuses mCode1, which
        // must already be inflated; the focus also triggers a submit attempt that is a no-op while
        // the boxes are empty.
        startTimer();

        Bundle args = getArguments();
        // The voice dialog is shown on entry only when the arguments ask for it.
        if (args != null && isAdded()) {
            boolean showVoiceDial = args.getBoolean(KEY_SHOW_VOICE_DIAL, false);
            String content = args.getString(KEY_VOICE_DIAL_CONTENT);
            if (showVoiceDial) {
                showVoiceDialog(content);
            }

        }
    }

    private void startTimer() {
        mCode1.requestFocus();
        // One timer object is reused across restarts; sendCode creates it the same way if it is
        // still null.
        if (mTimeCount == null) {
            mTimeCount = new TimeCount(waitMilliSecond, 1000, this);
        }
        mTimeCount.start();
    }

    private void sendCode(int type) {
        mVerifyType = type;
        if (mTimeCount == null) {
            mTimeCount = new TimeCount(waitMilliSecond, 1000, this);
        } else {
            // Calling onTick with the full duration redraws the button right away as disabled
            // showing 60 seconds, before the restarted timer's first real tick.
            mTimeCount.onTick(waitMilliSecond);
        }
        mTimeCount.start();
        // The timer is already restarted at this point, so the button counts down even when no
        // request is sent.
        if (getActivity() == null) {
            return;
        }
        // Sends the activity's locator, the new number and the requested type (1 is a voice code).
        LoginStore.getInstance()
                .changePhoneNumber(getActivity(),
                        ((ChangePhoneNumberActivity)getActivity()).locator,
                        PhoneUtils.getChangePhoneNumber(), type,
                        new RpcCallback<ResponseChangePhoneNumber>() {
                    @Override
                    public void onSuccess(Object tag, ResponseChangePhoneNumber response) {
                        // The reply can arrive after the fragment left its activity; nothing is
                        // touched then.
                        if (!isAdded()) {
                            return;
                        }
                        if (response == null) {
                            ToastHelper.showShortError(getActivity(),
                                    getString(R.string.one_login_str_setvice_wander_tip));
                            return;
                        }
                        // SUCCESS refocuses box 1 and restarts the timer, CHANGE_PHONE_VOICE shows
                        // the server's error text in the voice dialog, and CHANGE_PHONE_PHOTO
                        // swaps in the captcha fragment; any other errno shows nothing.
                        if (response.errno == ResultCode.SUCCESS) {
                            // 重新发送成功
                            startTimer();
                        } else if (response.errno == ResultCode.CHANGE_PHONE_VOICE) {
                            // 提示语音验证码
                            showVoiceDialog(response.error);

                        } else if (response.errno == ResultCode.CHANGE_PHONE_PHOTO) {
                            // 跳转滑动验证码
                            if (getActivity() instanceof ChangePhoneNumberActivity) {
                                ((ChangePhoneNumberActivity) getActivity()).replaceFragment(
                                        new ChangePhoneNumberCaptchaFragment());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object tag, Throwable e) {
                        if (!isAdded()) {
                            return;
                        }
                        // A network failure only shows a generic toast; the countdown keeps
                        // running.
                        ToastHelper.showShortError(getActivity(),
                                getString(R.string.one_login_str_setvice_wander_tip));
                    }
                });
    }

    private void changePhoneNumber(boolean force) {
        String code = getCode();
        // Example: boxes 1, 2, 3 and 4 holding 1, 2, 3 and 4 join to "1234" of length 4 and
        // submit; three filled boxes give length 3 and nothing happens.
        if (!mVerifying && code != null && code.length() == 4) {
            PostChangePhoneNumberVerify payload = new PostChangePhoneNumberVerify();
            payload.code = code;
            // Pairs the current stored phone and login token with the new number, so the server
            // can check the change against the logged-in account.
            payload.oldCell = LoginStore.getPhone();
            payload.newCell = PhoneUtils.getChangePhoneNumber();
            payload.ticket = LoginStore.getToken();
            // Sent as the string "true" or "false"; only the forced-change dialog's button passes
            // true.
            payload.force = String.valueOf(force);
            mProgressDialog.setContent(getString(R.string.one_login_str_captcha_verifying), false);
            mProgressDialog.show(getFragmentManager(), "changePhoneNumber");
            // Set before the call so that focus and text events fired while the request is in
            // flight cannot submit a second time.
            mVerifying = true;
            LoginStore.getInstance().
                    changePhoneNumberVerify(payload,
                            new RpcCallback<ResponseChangePhoneNumberVerify>() {
                                @Override
                                public void onSuccess(Object tag,
                                                      ResponseChangePhoneNumberVerify verify) {
                                    // Cleared first so a later edit can submit again whatever the
                                    // outcome.
                                    mVerifying = false;
                                    if (!isAdded()) {
                                        return;
                                    }
                                    mProgressDialog.dismiss();
                                    if (verify == null) {
                                        ToastHelper.showShortError(getActivity(),
                                                getString(
                                                        R.string.one_login_str_setvice_wander_tip));
                                        return;
                                    }
                                    if (verify.errno == ResultCode.SUCCESS) {
                                        // 成功
                                        if (getActivity() instanceof ChangePhoneNumberActivity) {
                                            // On success the new number is written to local
                                            // storage and to LoginStore before the activity shows
                                            // its success dialog.
                                            PhoneUtils.updatePhoneFromSPF(getActivity());
                                            PhoneUtils.savePhone(PhoneUtils.getChangePhoneNumber());
                                            LoginStore.setPhone(PhoneUtils.getChangePhoneNumber());
                                            ((ChangePhoneNumberActivity) getActivity())
                                                    .showSuccessDialog(
                                                            PhoneUtils.getChangePhoneNumber());
                                        }
                                    } else if (verify.errno == ResultCode.VERIFY_NO_BALANCE || verify.errno == ResultCode.VERIFY_HAS_BALANCE) {
                                        // 提示强制更换手机号
                                        if (getActivity()
                                                instanceof ChangePhoneNumberActivity) {
                                            ((ChangePhoneNumberActivity) getActivity())
                                                    .showChangeAlertDialog(verify.error,
                                                            mForceChangeClick);
                                        }
                                    } else if (verify.errno == ResultCode.VERIFY_CODE_ERROR) {
                                        // 验证码错误
                                        if (!TextUtils.isEmpty(verify.error)) {
                                            // The toast appears only when the server sent a
                                            // message, but the boxes are cleared either way.
                                            ToastHelper.showShortError(getActivity(),
                                                    verify.error);
                                        }
                                        // Clearing fires the TextWatcher for each box, but each
                                        // call finds fewer than four characters and sends nothing.
                                        clearCode();
                                    } else {
                                        // Any other errno shows the server's error text as is.
                                        ToastHelper.showShortError(getActivity(),
                                                verify.error);
                                    }

                                }

                                @Override
                                public void onFailure(Object tag, Throwable e) {
                                    mVerifying = false;
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // The progress dialog is dismissed only while attached, since
                                    // the isAdded check returns first.
                                    mProgressDialog.dismiss();
                                    ToastHelper.showShortError(getActivity(),
                                            getString(R.string.one_login_str_setvice_wander_tip));
                                }
                            });
        }
    }

    private void showVoiceDialog(String content) {
        // The dialog lives on the activity, so the call is made only when the host is
        // ChangePhoneNumberActivity and the fragment is attached.
        if (getActivity() instanceof ChangePhoneNumberActivity) {
            if (!isAdded()) {
                return;
            }
            ((ChangePhoneNumberActivity) getActivity()).showVoiceDialog(content, mVoiceClick);
        }

    }

    /**
     * Static and holding the fragment through a WeakReference, so a running countdown does not
     * keep the fragment alive; each callback checks that it still exists.
     */
    private static class TimeCount extends CountDownTimer {

        WeakReference<ChangePhoneNumberCodeFragment> mFrag;

        public TimeCount(long millisInFuture, long countDownInterval,
                         ChangePhoneNumberCodeFragment frag) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
            mFrag = new WeakReference<>(frag);
        }

        @Override
        public void onFinish() {
            ChangePhoneNumberCodeFragment frag = mFrag.get();
            if (frag == null) {
                return;
            }
            // getString and getResources need an attached fragment, and mRetryBtn is null until
            // onCreateView has run.
            if (!frag.isAdded() || frag.mRetryBtn == null) {
                return; // 防止Fragment未绑定Activity
            }

            // When the countdown ends the button is enabled again and shows the retry text in dark
            // gray.
            frag.mRetryBtn.setEnabled(true);
            frag.mRetryBtn.setText(frag.getString(R.string.one_login_str_send_retry));
            frag.mRetryBtn.setTextColor(frag.getResources().getColor(R.color.one_login_color_dark_gray));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            ChangePhoneNumberCodeFragment frag = mFrag.get();
            if (frag == null) {
                return;
            }
            if (!frag.isAdded() || frag.mRetryBtn == null) {
                return; // 防止Fragment未绑定Activity
            }
            // While counting, the button is disabled and grayed. The cast binds before the
            // division, so 45,300 ms becomes 45300 / 1000 = 45 seconds shown.
            frag.mRetryBtn.setEnabled(false);
            frag.mRetryBtn.setText(
                    String.format(frag.getResources().getString(R.string.one_login_str_resend_str2),
                            (int) millisUntilFinished / 1000));
            frag.mRetryBtn
                        .setTextColor(frag.getResources().getColor(R.color.one_login_color_setting_item_gray));
        }

    }


    /**
     * Resets all four boxes to empty and gray and returns focus to box 1 so the user types the
     * code again.
     */
    private void clearCode() {
        if (!isAdded()) {
            return;
        }
        mCode1.setText("");
        mCode2.setText("");
        mCode3.setText("");
        mCode4.setText("");
        mCode1.setBackgroundResource(R.drawable.one_login_shape_bts_btn_gray_box_nor);
        mCode2.setBackgroundResource(R.drawable.one_login_shape_bts_btn_gray_box_nor);
        mCode3.setBackgroundResource(R.drawable.one_login_shape_bts_btn_gray_box_nor);
        mCode4.setBackgroundResource(R.drawable.one_login_shape_bts_btn_gray_box_nor);
        mCode1.requestFocus();
    }

    private String getCode() {
        // Never returns null; empty boxes add nothing, so the length shows how many characters
        // were typed in all.
        return mCode1.getText().toString() + mCode2.getText().toString() + mCode3.getText()
                .toString() + mCode4.getText().toString();
    }

    /**
     * Returns false so the delete key still reaches the EditText and its normal handling.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down counts, so a single press moves focus once rather than on both down
            // and up.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                EditText et = (EditText) v;
                // A non-empty box is left to the TextWatcher, which moves focus after the
                // character is removed.
                if (TextUtils.isEmpty(et.getText().toString())) {
                    moveToForward(et);
                }
            }
            return false;
        }
    };

    /**
     * Moves focus to the box before the given one; box 1 has none, so focus stays there.
     */
    private void moveToForward(EditText ed) {
        if (ed == mCode4) {
            mCode3.requestFocus();
        } else if (ed == mCode3) {
            mCode2.requestFocus();
        } else if (ed == mCode2) {
            mCode1.requestFocus();
        }
    }
}
