/*
 * Runs the four-box image-captcha step of the phone-number change. It loads a captcha image for
 * the number held by PhoneUtils, moves focus between the boxes as characters are typed or deleted,
 * and sends the code once every box is filled. A shared TextWatcher works out the direction of
 * each edit and then calls startVerifyIfNeeded. The isVerify flag stops a second request while one
 * is pending; clearCode and the early exits of startVerify clear it. On success the fragment
 * restores back-key handling and swaps itself for ChangePhoneNumberCodeFragment; on failure it
 * clears the boxes and shows the error text.
 */
package com.didi.one.login.phonenumber;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.one.login.location.GeoInfo;
import com.didi.one.login.location.Locator;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.LoginHelper;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.view.CaptchaImageView;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.UiThreadHandler;
import com.didi.sdk.util.Utils;

public class ChangePhoneNumberCaptchaFragment extends Fragment {

    /**
     * getCaptchaCode concatenates the texts of these four input boxes, in this order.
     */
    private EditText mCaptchaCode1, mCaptchaCode2, mCaptchaCode3, mCaptchaCode4;

    /**
     * Shown after a rejected or failed verification, and hidden again while a new partial code is
     * typed.
     */
    private TextView mErrorTxt = null;

    private CaptchaImageView captchaImageView;

    /**
     * True from the moment a request starts until clearCode runs or startVerify bails out early.
     * While it is true, no new request is sent and partial input does not hide the error.
     */
    private boolean isVerify = false;

    /**
     * Blocks the host's back key while this step is showing; only a successful verification
     * re-enables it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null && getActivity() instanceof ChangePhoneNumberActivity) {
            ((ChangePhoneNumberActivity) getActivity()).canBackPress = false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focusing the first box fires the focus listener, which highlights the box and opens the
        // keyboard.
        mCaptchaCode1.requestFocus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.one_login_layout_f_change_phonenumber_captcha, container, false);
        View backLayout = view.findViewById(R.id.login_cancel_btn);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button finishes the whole activity, since the back key is disabled
                // during this step.
                getActivity().finish();
            }
        });

        mErrorTxt = (TextView) view.findViewById(R.id.txt_err_pop);
        mCaptchaCode1 = (EditText) view.findViewById(R.id.captcha_code_1);
        mCaptchaCode2 = (EditText) view.findViewById(R.id.captcha_code_2);
        mCaptchaCode3 = (EditText) view.findViewById(R.id.captcha_code_3);
        mCaptchaCode4 = (EditText) view.findViewById(R.id.captcha_code_4);

        //4位验证码输入框焦点、背景适配
        CaptchaCodeFocusChangeListener listener = new CaptchaCodeFocusChangeListener();
        mCaptchaCode1.setOnFocusChangeListener(listener);
        mCaptchaCode2.setOnFocusChangeListener(listener);
        mCaptchaCode3.setOnFocusChangeListener(listener);
        mCaptchaCode4.setOnFocusChangeListener(listener);

        //4位验证码输入框输入变换监听
        CaptchaCodeTextChangedListener l = new CaptchaCodeTextChangedListener();
        mCaptchaCode1.addTextChangedListener(l);
        mCaptchaCode2.addTextChangedListener(l);
        mCaptchaCode3.addTextChangedListener(l);
        mCaptchaCode4.addTextChangedListener(l);

        mCaptchaCode1.setOnKeyListener(keyListener);
        mCaptchaCode2.setOnKeyListener(keyListener);
        mCaptchaCode3.setOnKeyListener(keyListener);
        mCaptchaCode4.setOnKeyListener(keyListener);

        captchaImageView = (CaptchaImageView) view.findViewById(R.id.captcha_image);
        // 显示刷新按钮
        captchaImageView.setRefreshVisible();
        // The image is requested for the same PhoneUtils number that is later sent to
        // verifyCaptcha.
        captchaImageView.setPhone(PhoneUtils.getChangePhoneNumber());
        // 开始获取图片验证码
        captchaImageView.getCaptcha();

        // Each image refresh clears the boxes, so an old partial code is not checked against a new
        // image.
        captchaImageView.setRefreshListener(mRefreshListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the captcha image bitmap once the view is gone.
        captchaImageView.recycleBitmap();
    }

    //4位验证码输入框按键监听
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                // 当删除键按下时表示往回退格
                final EditText et = (EditText) v;
                if (TextUtils.isEmpty(et.getText().toString())) {
                    moveToForward(et);
                }
            }
            return false;
        }
    };

    /**
     * 4位验证码输入框输入变换监听
     *
     */
    class CaptchaCodeTextChangedListener implements TextWatcher {

        boolean forward;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // before == 0 means nothing was removed, so text was inserted and counts as forward;
            // any removal or replacement counts as backward. For example, typing a digit into an
            // empty box gives before 0 and moves on, while deleting that digit gives before 1 and
            // steps back.
            if (before == 0) {
                forward = true;
            } else {
                forward = false;
            }
        }

        @Override
        public void afterTextChanged(Editable inputType) {

            // Hides the error once the user starts a new partial code. It does not hide it while a
            // request is in flight or while clearCode's runnable empties the boxes, because
            // isVerify is still true then.
            if (!ChangePhoneNumberCaptchaFragment.this.isVerify
                    && !TextUtils.isEmpty(getCaptchaCode())
                    && getCaptchaCode().length() != 4) {
                //4位验证码，输入框输入不完整时，不提示错误信息
                if (mErrorTxt != null) {
                    mErrorTxt.setVisibility(View.INVISIBLE);
                }
            }

            boolean isCaptchaCode1Focus = mCaptchaCode1.isFocused();
            boolean isCaptchaCode2Focus = mCaptchaCode2.isFocused();
            boolean isCaptchaCode3Focus = mCaptchaCode3.isFocused();
            boolean isCaptchaCode4Focus = mCaptchaCode4.isFocused();
            // Typing advances focus to the next box and deleting steps it back. The first box
            // never steps back and the last never advances.
            if (isCaptchaCode1Focus) {
                if (forward) {
                    mCaptchaCode2.requestFocus();
                }
            } else if (isCaptchaCode2Focus) {
                if (forward) {
                    mCaptchaCode3.requestFocus();
                } else {
                    mCaptchaCode1.requestFocus();
                }
            } else if (isCaptchaCode3Focus) {
                if (forward) {
                    mCaptchaCode4.requestFocus();
                } else {
                    mCaptchaCode2.requestFocus();
                }
            } else if (isCaptchaCode4Focus) {
                if (!forward) {
                    mCaptchaCode3.requestFocus();
                }
            }
            // Runs after every edit, including those clearCode makes, but it only sends when all
            // four boxes are non-empty.
            startVerifyIfNeeded();
        }
    }

    /**
     * 4位验证码，输入框切换监听
     */
    class CaptchaCodeFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus can change after the fragment is detached, when getActivity would be null.
            if (!isAdded()) {
                return;
            }
            final EditText et = (EditText) v;
            if (hasFocus) {
                et.setBackgroundResource(R.drawable.one_login_shape_bts_btn_orange_box_nor);
                if (isAdded()) {
                    LoginHelper.showInputMethod(getActivity(), et);
                }
            } else {
                if (!TextUtils.isEmpty(et.getText())) {
                    et.setBackgroundResource(R.drawable.one_login_shape_bts_btn_orange_box_nor);
                } else {
                    et.setBackgroundResource(R.drawable.one_login_shape_bts_btn_gray_box_nor);
                }
            }
        }
    }

    private CaptchaImageView.OnRefreshListener mRefreshListener = new CaptchaImageView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            clearCode();
        }
    };

    /**
     * isVerify is set before startVerify runs, so edits made while a request is pending do not
     * start another.
     */
    private void startVerifyIfNeeded() {
        if (isCodeReady(mCaptchaCode1) && isCodeReady(mCaptchaCode2) && isCodeReady(mCaptchaCode3)
                && isCodeReady(mCaptchaCode4)) {
            if (!isVerify) {
                isVerify = true;
                startVerify();
            }
        }
    }

    //清除验证码
    private void clearCode() {
        // Posted rather than run inline, so the boxes are emptied after the current callback
        // returns. isVerify is reset only after the setText calls, so the TextWatcher does not
        // hide the error that was just shown while they run.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    // Each setText fires the shared TextWatcher, which may move focus; the
                    // explicit requestFocus below leaves it on the first box.
                    mCaptchaCode1.setText("");
                    mCaptchaCode2.setText("");
                    mCaptchaCode3.setText("");
                    mCaptchaCode4.setText("");

                    mCaptchaCode1.setBackgroundResource(R.drawable.one_login_shape_bts_btn_gray_box_nor);
                    mCaptchaCode2.setBackgroundResource(R.drawable.one_login_shape_bts_btn_gray_box_nor);
                    mCaptchaCode3.setBackgroundResource(R.drawable.one_login_shape_bts_btn_gray_box_nor);
                    mCaptchaCode4.setBackgroundResource(R.drawable.one_login_shape_bts_btn_gray_box_nor);

                    mCaptchaCode1.requestFocus();
                }

                // Reset outside the isAdded check, so it is cleared whether or not the views were
                // updated.
                isVerify = false;
            }
        });
    }

    private boolean isCodeReady(EditText codeEditText) {
        return !TextUtils.isEmpty(codeEditText.getText().toString());
    }

    private String getCaptchaCode() {
        String code1 = mCaptchaCode1.getText().toString();
        String code2 = mCaptchaCode2.getText().toString();
        String code3 = mCaptchaCode3.getText().toString();
        String code4 = mCaptchaCode4.getText().toString();
        // For example, boxes holding 1, 2, 3 and 4 give "1234"; an empty box contributes nothing.
        String captchaCode = code1 + code2 + code3 + code4;
        return captchaCode;
    }

    //验证
    private void startVerify() {
        // Without a network the request is skipped and isVerify is reset, so the next edit can try
        // again.
        if (!Utils.isNetworkConnected(getActivity())) {
            ToastHelper.showShortInfo(getActivity(), R.string.one_login_str_net_work_fail);
            isVerify = false;
            return;
        }
        final String captchaCode = getCaptchaCode();
        if (TextUtils.isEmpty(captchaCode)) {
            ToastHelper.showShortError(getActivity(), R.string.one_login_str_code_complete);
            return;
        }
        final ChangePhoneNumberActivity activity = (ChangePhoneNumberActivity) getActivity();
        if (activity == null) {
            isVerify = false;
            return;
        }
        LoginProgressDialog.showDialog(activity, getString(R.string.one_login_str_captcha_verifying), false);
        // Coordinates default to 0 when the activity has no locator or the locator has no GeoInfo.
        // They are sent as strings, so a missing location goes out as "0.0".
        double lng = 0, lat = 0;
        Locator locator = ((ChangePhoneNumberActivity) getActivity()).locator;
        GeoInfo info = locator == null ? null : locator.getGeoInfo();
        if (info != null) {
            lng = info.lng;
            lat = info.lat;
        }
        LoginStore.getInstance().verifyCaptcha(getActivity(), captchaCode,
                PhoneUtils.getChangePhoneNumber(), String.valueOf(lat),
                String.valueOf(lng), true, "+86", 86, 1, new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        if (!isAdded()) {
                            return;
                        }
                        // A missing errno maps to -101, which falls into the failure branch; a
                        // non-numeric errno would make parseInt throw.
                        int errno = responseInfo.getErrno() == null ? -101 : Integer.parseInt(responseInfo.getErrno());
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        if (errno == 0) {
                            ToastHelper.showShortInfo(activity, R.string.one_login_str_send_already);
                            // Back is allowed again, then this fragment is removed and
                            // ChangePhoneNumberCodeFragment is added on the back stack through the
                            // activity's helpers.
                            if (getActivity() instanceof ChangePhoneNumberActivity) {

                                ((ChangePhoneNumberActivity) getActivity()).canBackPress = true;
                                ((ChangePhoneNumberActivity) getActivity()).removeFragment(ChangePhoneNumberCaptchaFragment.this);
                                ((ChangePhoneNumberActivity) getActivity()).addFragment(new ChangePhoneNumberCodeFragment());
                            }
                        } else {
                            // clearCode's work runs later on the posted runnable, so the error
                            // label is already visible when the boxes are emptied.
                            clearCode();
                            mErrorTxt.setVisibility(View.VISIBLE);
                            // A rejected code gets a fresh image and the boxes are cleared.
                            captchaImageView.getCaptcha();
                        }
                    }

                    @Override
                    public void onFail(Throwable error) {
                        // Responses that arrive after the fragment is detached are dropped without
                        // touching the views.
                        if (!isAdded()) {
                            return;
                        }
                        // Unlike a rejected code, a transport failure keeps the current image. It
                        // only clears the boxes and shows the error and a network toast.
                        clearCode();
                        mErrorTxt.setVisibility(View.VISIBLE);
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        ToastHelper.showShortError(activity, R.string.one_login_str_net_work_fail);
                    }
                });
    }

    /**
     * Moves focus one box back from current; nothing happens for the first box.
     */
    private void moveToForward(EditText current) {
        if (current == mCaptchaCode4) {
            mCaptchaCode3.requestFocus();
        } else if (current == mCaptchaCode3) {
            mCaptchaCode2.requestFocus();
        } else if (current == mCaptchaCode2) {
            mCaptchaCode1.requestFocus();
        }
    }
}
