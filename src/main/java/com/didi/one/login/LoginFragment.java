/*
 * Drives the phone-and-password login screen through three states: entering a phone number,
 * logging in with a password, and setting a new password. trans() sets the title, visible views
 * and the button label for each state, and the Next button's listener runs the step for the
 * current state. For the phone step it asks LoginStore which login way applies and then either
 * requests a verification code or moves to the password step. The two password steps fetch a
 * public key, encrypt the password with it and send it through LoginStore, reporting results
 * through the hosting LoginActivity. The phone field autocompletes from saved history numbers,
 * highlighting the one character that differs from a complete input.
 */
package com.didi.one.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.didi.one.login.globalization.ECountryCode;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.Crytor;
import com.didi.one.login.util.LoginHelper;
import com.didi.one.login.util.PasswordUtils;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.util.phoneformat.PhoneFormattingTextWatcher;
import com.didi.one.login.view.CountrySwitcherView;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Here are some methods need to paid attention.
 * <p>
 * {init} -> {@link #trans(int,boolean)}
 * {SET_PASSWORD} -> {@link #setPassword(LoginActivity, String, String, Bundle, String)}
 * {PASSWORD_LOGIN} -> {@link #loginByPW(LoginActivity, String, String, Bundle, String)}
 */
public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment";

    /**
     * The three STATE_ values are what trans() switches on and what the MAIN_STAT argument holds;
     * NextStepListener and the focus listener also branch on the same field.
     */
    public static final int STATE_INIT = 0;         //初始化状态
    public static final int STATE_PASSWORD_LOGIN = 1;   //密码登录状态
    public static final int STATE_SET_PASSWOD = 2;  //设置密码状态

    /**
     * Argument key read in onActivityCreated to choose the starting state; Bundle.getInt gives 0,
     * which is STATE_INIT, when the key is missing.
     */
    public static final String MAIN_STAT = "main_stat";

    /**
     * Captured in onAttach; every toast in this fragment is shown with this context rather than
     * with the activity.
     */
    private Context applicationContext;

    /**
     * Set in onAttach by casting the host, so attaching to any host other than LoginActivity
     * throws ClassCastException.
     */
    private LoginActivity activity;

    /**
     * Current screen state; written only by trans() and by onActivityCreated just before it calls
     * trans().
     */
    private int state = STATE_INIT;

    private View mPassWordLayout;
    private TextView mPassWordDesc;
    private EditText mPassWordEditText;
    private ImageView mPasswordBtn;
    private AutoCompleteTextView mPhoneEditTxt;
    private CountrySwitcherView mCountrySwitcherView;
    private ProgressBar mProgressbar;
    private TextView mNextTextView;
    private TextView mForget;
    private View line1;
    private View line2;

    /**
     * True while the password is shown as plain text. Only PasswordListener flips it, so trans()
     * clicks mPasswordBtn to reach the masking it wants instead of setting this directly.
     */
    private boolean isShow;

    /**
     * Nested bundle from the "key_bundle" argument; it is handed to CoreController.login after a
     * successful password login.
     */
    Bundle mData;
    String mLat, mLng;

    private MyArrayAdapter mHistoryPhoneAdapter;

    /**
     * Both watchers go onto the phone field in onCreateView, the formatter first; the formatter's
     * country is set in onAttach and whenever the country switcher changes.
     */
    private PhoneFormattingTextWatcher mPhoneFormatter = new PhoneFormattingTextWatcher();
    private PhoneWatcher mPhoneWatcher = new PhoneWatcher();

    /**
     * Applies the view setup for a state; isUsedExit only matters for STATE_PASSWORD_LOGIN, where
     * it refills the field with the saved temporary password instead of clearing it. It relies on
     * onCreateView having already assigned every view field.
     */
    private void trans(int stat, boolean isUsedExit) {
        state = stat;
        LoginActivity activity = this.activity;
        activity.hidePopErr();
        switch (stat) {
            case STATE_PASSWORD_LOGIN:   //密码输入
                activity.setTitle(activity.getString(R.string.one_login_str_input_password));

                mPhoneEditTxt.setVisibility(View.VISIBLE);

                mPassWordLayout.setVisibility(View.VISIBLE);
                if (isUsedExit) {
                    // The temporary password is the one saved by loginByPW on errno 1003, so
                    // returning to this state can resubmit it.
                    mPassWordEditText.setText(PasswordUtils.getTempPassword());
                    mPassWordEditText.requestFocus();
                } else {
                    mPassWordEditText.setHint(activity.getString(R.string.one_login_str_please_pw));
                    mPassWordEditText.setText("");
                    mPassWordEditText.requestFocus();
                }
                mPassWordDesc.setVisibility(View.GONE);
                mForget.setVisibility(View.VISIBLE);

                mNextTextView.setText(activity.getString(R.string.one_login_str_login));
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);

                // Clicking when shown makes PasswordListener mask the text, so the password login
                // step starts masked.
                if (isShow) {
                    mPasswordBtn.callOnClick();
                }

                if (this.activity.isAmericanAccountAvailable()) {
                    mCountrySwitcherView.setVisibility(View.VISIBLE);
                }
                break;
            case STATE_SET_PASSWOD:    //设置密码
                activity.setTitle(activity.getString(R.string.one_login_str_set_password));
                mPhoneEditTxt.setVisibility(View.GONE);
                mPassWordLayout.setVisibility(View.VISIBLE);

                mPassWordEditText.setHint(activity.getString(R.string.one_login_str_pw_input_tip));
                mPassWordEditText.setText("");
                mPassWordEditText.requestFocus();

                mPassWordDesc.setVisibility(View.VISIBLE);
                mForget.setVisibility(View.GONE);

                mNextTextView.setText(activity.getString(R.string.one_login_str_ok));
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.VISIBLE);

                // The opposite of the login step: set-password starts with the text visible, so a
                // click is needed only when it is currently masked.
                if (!isShow) {
                    mPasswordBtn.callOnClick();
                }
                mCountrySwitcherView.setVisibility(View.GONE);
                break;
            case STATE_INIT:
                activity.setTitle(activity.getString(R.string.one_login_str_login));
                mPhoneEditTxt.setVisibility(View.VISIBLE);

                mPassWordLayout.setVisibility(View.GONE);

                mPassWordDesc.setVisibility(View.GONE);
                mForget.setVisibility(View.GONE);

                mNextTextView.setText(activity.getString(R.string.one_login_str_next));
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);

                // 判断是否可以进行国际化
                if (this.activity.isAmericanAccountAvailable()) {
                    mCountrySwitcherView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attach happens before onCreateView, so the cast activity is already available when the
        // adapter and country switcher are built there.
        this.activity = (LoginActivity)context;
        this.applicationContext = context.getApplicationContext();
        // Only CHINA and UAS change the formatter; any other country code leaves its previous
        // country in place.
        if (PhoneUtils.getECountryCode() == ECountryCode.CHINA) {
            mPhoneFormatter.updateCountry(ECountryCode.CHINA);
        } else if (PhoneUtils.getECountryCode() == ECountryCode.UAS) {
            mPhoneFormatter.updateCountry(ECountryCode.UAS);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("LoginFragment", "LoginFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null here; every value below is read from it without a check.
        Bundle data = getArguments();
        mLat = data.getString("key_lat");
        mLng = data.getString("key_lng");
        mData = data.getBundle("key_bundle");
        state = data.getInt(MAIN_STAT);

        boolean autoLoginByPW = data.getBoolean("key_auto_login_by_pw");
        String pw = PasswordUtils.getTempPassword();
        // Auto login needs both the flag and a non-empty saved password; a flag of true with an
        // empty temp password just shows the password step with an empty field.
        boolean isAuto = autoLoginByPW && !TextUtils.isEmpty(pw);
        trans(state, isAuto);
        if (isAuto) {
            if (activity != null) {
                // The activity's auto-login flag is cleared before the login starts.
                activity.setAutoLoginByPW(false);
            }
            autoLoginByPW(pw);
        }
    }

    /**
     * Shows the button spinner, hides any error popup, then submits the saved password with the
     * stored location and bundle.
     */
    private void autoLoginByPW(String pw) {
        showProgress();
        if (activity != null) {
            activity.hidePopErr();
        }
        loginByPW(activity, mLat, mLng, mData, pw);
    }

    /**
     * Gives the field text with every space removed, so "555 0100" becomes "5550100"; length
     * checks in PhoneWatcher count digits only, whatever spacing the formatter inserted.
     */
    private String getNormalPhone() {
        String phone = mPhoneEditTxt.getText().toString();
        //remove all spaces
        return phone.replaceAll(" ", "");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("LoginFragment", "LoginFragment onCreateView");
        // Views are looked up from this root and stored in fields; onActivityCreated, which runs
        // after this method, then calls trans() with them.
        View root = inflater.inflate(R.layout.one_login_layout_f_login, container, false);

        line1 = root.findViewById(R.id.login_line1);
        line2 = root.findViewById(R.id.login_line2);

        mNextTextView = (TextView) root.findViewById(R.id.submit);
        mPhoneEditTxt = (AutoCompleteTextView) root.findViewById(R.id.login_phone_number);

        mPassWordLayout = root.findViewById(R.id.login_phone_password_layout);
        mPassWordEditText = (EditText) root.findViewById(R.id.login_phone_password);
        // Enables the Next button only while PasswordUtils accepts the current password text.
        mPassWordEditText.addTextChangedListener(new PasswordTextChangedListener());
        // This callback returns false from onCreateActionMode, so no text selection action menu
        // (copy, paste and similar) opens on this field.
        mPassWordEditText.setCustomSelectionActionModeCallback(new MyActionCallcback());
        mPassWordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "mPassWordEditText focus: "+hasFocus);
                if (hasFocus) {
                    line2.setBackgroundResource(R.color.one_login_color_light_orange);
                } else {
                    line2.setBackgroundResource(R.color.one_login_color_light_gray_ss);
                }
            }
        });
        //是否启用"下一步"按钮取决于当前手机号的位数
        mNextTextView.setEnabled(false);
        // Next starts disabled; PhoneWatcher enables it once the entered number has the right
        // length.
        mNextTextView.setOnClickListener(new NextStepListener());

        //历史手机号的自动补全
        mHistoryPhoneAdapter = new MyArrayAdapter(activity,
                R.layout.one_login_layout_v_autov, new ArrayList<String>());
        // The watchers are registered before the stored number is written into the field below, so
        // setText triggers PhoneWatcher and can enable Next for a prefilled number.
        mPhoneEditTxt.addTextChangedListener(mPhoneFormatter);
        mPhoneEditTxt.addTextChangedListener(mPhoneWatcher);
        mPhoneEditTxt.setAdapter(mHistoryPhoneAdapter);
        // The saved normal phone is converted to its display form before being shown.
        String specialPhone = PhoneUtils.toSpecialPhone(PhoneUtils.getNormalPhone());
        mPhoneEditTxt.setText(specialPhone);
        mPhoneEditTxt.setCustomSelectionActionModeCallback(new MyActionCallcback());
        mPhoneEditTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "mPhoneEditTxt focus: "+hasFocus);
                if (hasFocus) {
                    line1.setBackgroundResource(R.color.one_login_color_light_orange);

                    // Focusing the phone field while on the password step asks the activity to
                    // move with transform(2, 0), leaving the password step.
                    if (state == STATE_PASSWORD_LOGIN) {
                        activity.transform(2, 0);
                    }
                } else {
                    line1.setBackgroundResource(R.color.one_login_color_light_gray_ss);
                }
            }
        });

        mPasswordBtn = (ImageView) root.findViewById(R.id.login_showPassWord_btn);
        mPasswordBtn.setOnClickListener(new PasswordListener());

        mPassWordDesc = (TextView) root.findViewById(R.id.setPassword_txt);
        mProgressbar = (ProgressBar) root.findViewById(com.didi.lib.R.id.progress);
        mForget = (TextView) root.findViewById(R.id.login_forgot);
        // Forgot-password asks CoreController to send a verification code for the current number
        // and moves through the activity according to the returned errno.
        mForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OmegaSDK.trackEvent("tone_p_x_pswd_forget_ck");

                // The location code passed on is 1 when isInAmerican() is true and 86 otherwise;
                // the same choice is repeated before each request in this file.
                int confirmLoc;
                if (activity.isInAmerican()) {
                    confirmLoc = 1;
                } else {
                    confirmLoc = 86;
                }
                CoreController.doFetchCode(activity, PhoneUtils.getECountryCode().getCountryCode(),
                        confirmLoc, true, new CoreController.FetCodeCallback() {
                    @Override
                    public void onSuccess(ResponseInfo data) {
                        int errNo;
                        // A missing errno becomes -101, which matches no case and falls into the
                        // default branch.
                        if (data.getErrno() == null) {
                            errNo = -101;
                        } else {
                            errNo = Integer.valueOf(data.getErrno());
                        }
                        switch (errNo) {
                            case 0:

                                activity.transform(1, -1);
                                break;
                            // Errno 1002 turns on the voice-dial option, filling in a default
                            // message when the response has none, then moves on like success.
                            case 1002:

                                if (TextUtils.isEmpty(data.getError())) {
                                    data.setError(getString(R.string.one_login_str_didi_voice_check));
                                }
                                activity.setShowVoiceDial(true, data.getError());
                                activity.transform(1, -1);
                                break;
                            // Errno 1003 records the state to return to with setPreStat(1, -1)
                            // before transform(5, -1); it checks the current host again because
                            // the callback can arrive later.
                            case 1003:

                                if (getActivity() != null && getActivity() instanceof LoginActivity) {
                                    LoginActivity act = (LoginActivity) getActivity();

                                    act.setPreStat(1, -1);
                                    act.transform(5, -1);
                                }
                                break;
                            // Any other errno shows the server error, or a generic one when it is
                            // empty, and still moves on with transform(1, -1).
                            default:

                                if (!TextUtils.isEmpty(data.getError())) {
                                    ToastHelper.showShortInfo(applicationContext, data.getError());
                                } else {
                                    ToastHelper.showShortInfo(applicationContext, R.string.one_login_str_setvice_wander_tip);
                                }
                                activity.transform(1, -1);
                                break;
                        }
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });

        // The phone field gets focus when there is no stored phone or when the screen starts in
        // the phone-entry state.
        if (TextUtils.isEmpty(LoginStore.getPhone()) || state == STATE_INIT) {
            mPhoneEditTxt.requestFocus();
        }

        mCountrySwitcherView = (CountrySwitcherView) root.findViewById(R.id.country_switcher_view);
        // The switcher starts on the current global country and is shown only when the activity
        // says the American account is available.
        if (activity.isAmericanAccountAvailable()) {
            mCountrySwitcherView.setItem(PhoneUtils.getECountryCode());
            mCountrySwitcherView.setVisibility(View.VISIBLE);
        }
        mCountrySwitcherView.setCountryChangeListener(new CountrySwitcherView.CountryChangeListener() {
            @Override
            public void onCountryChange(ECountryCode eCountryCode) {
                // Changing country updates the global country code first, because the phone
                // selection below and the filter's length rule both read it.
                PhoneUtils.setECountryCode(eCountryCode);
                if (eCountryCode == ECountryCode.UAS) {
                    mPhoneFormatter.updateCountry(ECountryCode.UAS);
                } else if (eCountryCode == ECountryCode.CHINA) {
                    mPhoneFormatter.updateCountry(ECountryCode.CHINA);
                }

                // 切换为该国家下的第一个历史手机号
                PhoneUtils.setNormalPhone(PhoneUtils.toNormalPhone(PhoneUtils.getMatchedFirstPhone(PhoneUtils.getECountryCode())));

                // The global phone was just replaced with the first history number for the new
                // country; its display form goes into the field, which runs PhoneWatcher again.
                String phone = PhoneUtils.toSpecialPhone(PhoneUtils.getNormalPhone());
                mPhoneEditTxt.setText(phone);
                if (!TextUtils.isEmpty(phone)) {
                    // Queued on the field's message queue so the cursor is moved to the end after
                    // the current text change and its watchers have finished.
                    mPhoneEditTxt.post(new Runnable() {
                        @Override
                        public void run() {
                            mPhoneEditTxt.setSelection(mPhoneEditTxt.getText().length());
                        }
                    });
                }
                // 如果是密码输入界面的时候，切换了国家码，直接将密码清空
                if (state == STATE_PASSWORD_LOGIN) {
                    mPassWordEditText.setText("");
                }
            }
        });
        return root;
    }

    /**
     * Runs the step for the current state; each path shows the spinner only after its input passes
     * validation.
     */
    class NextStepListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            OmegaSDK.trackEvent("tone_p_x_login_next_ck");

            if (state == STATE_INIT) {
                String phone = mPhoneEditTxt.getText().toString().trim();
                // The trimmed field text is normalized and stored globally, since later requests
                // read the number back through PhoneUtils.getNormalPhone().
                phone = PhoneUtils.toNormalPhone(phone);
                PhoneUtils.setNormalPhone(phone);
                showProgress();
                fetchLoginWay(phone);
            } else if (state == STATE_PASSWORD_LOGIN) {
                String pw = mPassWordEditText.getText().toString();
                LoginActivity act = activity;
                if (!PasswordUtils.isValid(pw)) {
                    // 密码不合法：需要显示警示语
                    if (act != null) {
                        // An invalid password on the login step shows the popup with an empty
                        // message, unlike the set-password step below, which supplies the error
                        // text.
                        act.showPopErr("");
                    }
                    return;
                }

                showProgress();
                if (act != null) {
                    act.hidePopErr();
                }
                loginByPW(act, mLat, mLng, mData, pw);
            } else if (state == STATE_SET_PASSWOD) {
                LoginActivity act = activity;
                String pw = mPassWordEditText.getText().toString();
                if (!PasswordUtils.isValid(pw)) {
                    // 密码不合法：需要显示警示语
                    if (act != null) {
                        act.showPopErr(act.getString(R.string.one_login_str_pw_err));
                    }
                    return;
                }

                showProgress();
                // 隐藏警示语
                if (act != null) {
                    act.hidePopErr();
                }
                setPassword(act, mLat, mLng, mData, pw);
            }
        }
    }

    /**
     * Toggles between masked and plain password text and swaps the eye icon; trans() also uses it
     * through callOnClick.
     */
    class PasswordListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isShow) {
                //确保点击后光标位置不变
                int index = mPassWordEditText.getSelectionEnd();
                // Replacing the transformation method resets the text layout, which is why the
                // selection end saved just above is restored afterwards.
                mPassWordEditText.setTransformationMethod(new PasswordTransformationMethod());
                mPassWordEditText.setSelection(index);

                mPasswordBtn.setImageResource(R.drawable.one_login_img_hide_password);
                isShow = false;
            } else {
                //确保点击后光标位置不变
                int index = mPassWordEditText.getSelectionEnd();
                // A null transformation method displays the characters as typed.
                mPassWordEditText.setTransformationMethod(null);
                mPassWordEditText.setSelection(index);

                mPasswordBtn.setImageResource(R.drawable.one_login_img_show_password);
                OmegaSDK.trackEvent("tone_p_x_pswd_clear_ck");
                isShow = true;
            }
        }

    }

    /**
     * Re-validates the phone on every edit: it hides any error popup, then enables Next only for a
     * number of the right length for the current country.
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
            String phone = getNormalPhone();
            LoginActivity activity = LoginFragment.this.activity;
            //只要输入改变了，就先关闭错误提示
            if (activity != null) {
                activity.hidePopErr();
            }
            // An empty number disables Next without showing an error.
            if ( TextUtils.isEmpty(phone)) {
                mNextTextView.setEnabled(false);
            } else {
                // U.AS 用户手机号判断，长度10
                if (PhoneUtils.getECountryCode() == ECountryCode.UAS) {
                    // For UAS the rule is length only: "5550100123" (10 digits) enables Next,
                    // while 9 or 11 digits disable it.
                    if (phone.length() == 10) {
                        mNextTextView.setEnabled(true);
                    } else {
                        mNextTextView.setEnabled(false);
                    }
                } else {// 中国手机号判断
                    //并且位数要对了才能点
                    if (!LoginHelper.isRightPhoneNumber(phone)) {
                        //请使用中国大陆地区手机号
                        //如果数字打完了还没点next,就提示;
                        mNextTextView.setEnabled(false);
                        // When LoginHelper rejects the number, the popup appears only if it does
                        // not start with "1" or already has 11 digits; a partial number such as
                        // "13" that is rejected shows no popup.
                        if (!phone.startsWith("1") || phone.length() == 11) {
                            if (activity != null) {
                                activity.showPopErr(getString(R.string.one_login_str_phone_number_count_error));
                            }
                        }
                        return;
                    }
                    // A number LoginHelper accepts still needs exactly 11 digits before Next is
                    // enabled.
                    if (phone.length() == 11) {
                        mNextTextView.setEnabled(true);
                    } else {
                        mNextTextView.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Two-step request: fetch a public key for the stored phone, encrypt the password with it,
     * then send the encrypted password with the returned rsa key. Success finishes the activity
     * with RESULT_OK; every failure path restores the button label to the OK text.
     */
    private void setPassword(final LoginActivity ctx,
                             final String lat,
                             final String lng,
                             final Bundle data, final String pw) {

        int confirmLoc;
        if (activity.isInAmerican()) {
            confirmLoc = 1;
        } else {
            confirmLoc = 86;
        }
        final int locCountry = confirmLoc;

        // The key request uses the global normal phone, not the field text; on the set-password
        // step the phone field is hidden.
        LoginStore.getInstance().fetchPublicKey(ctx, PhoneUtils.getNormalPhone(), lat, lng, 0,
                PhoneUtils.getECountryCode().getCountryCode(), confirmLoc,
                new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo fetchInfo) {
                        // A null errno maps to -101, so it is handled by the default branch as a
                        // failure.
                        int errno = fetchInfo.getErrno() == null ? -101 : Integer.valueOf(fetchInfo.getErrno());
                        switch (errno) {
                            case 0:
                                String pubKey = fetchInfo.getPubkey();
                                final String rsa = fetchInfo.getRsakey();
                                // Both keys are persisted before the password is encoded, so they
                                // are stored even if encoding then fails.
                                LoginStore.getInstance().putAndSave(ctx, "pubkey", pubKey);
                                LoginStore.getInstance().putAndSave(ctx, "rsakey", rsa);
                                final String pwEncode;
                                // If encoding throws, the spinner is removed and the method
                                // returns without sending anything or showing a toast.
                                try {
                                    pwEncode = Crytor.encodePassword(pubKey, pw);
                                } catch (Exception e) {
                                    Log.d(TAG, e.getMessage(), e);
                                    hideProgress(ctx.getString(R.string.one_login_str_ok));
                                    return;
                                }
                                // locCountry is the final copy of confirmLoc, needed because this
                                // anonymous listener can only capture final locals.
                                LoginStore.getInstance().setPassword(ctx, PhoneUtils.getNormalPhone(), pwEncode, rsa, lat, lng, 0,
                                        PhoneUtils.getECountryCode().getCountryCode(), locCountry, new ResponseListener<ResponseInfo>() {
                                            @Override
                                            public void onSuccess(ResponseInfo setPwInfo) {
                                                int errno = setPwInfo.getErrno() == null ? -101 : Integer.valueOf(setPwInfo.getErrno());
                                                switch (errno) {
                                                    // Success dismisses the progress dialog, toasts, and
                                                    // closes the activity with RESULT_OK; the button
                                                    // spinner is not reset because the screen is
                                                    // finishing.
                                                    case 0:

                                                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                                        ToastHelper.showShortCompleted(applicationContext,
                                                                ctx.getString(R.string.one_login_str_setpw_suc));
                                                        ctx.setResult(Activity.RESULT_OK);
                                                        ctx.finish();
                                                        break;
                                                    default:
                                                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                                        ToastHelper.showShortError(applicationContext, setPwInfo.getError());
                                                        hideProgress(ctx.getString(R.string.one_login_str_ok));
                                                        break;
                                                }
                                            }

                                            @Override
                                            public void onFail(Throwable reason) {
                                                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                                ToastHelper.showShortError(applicationContext, R.string.one_login_str_send_faild);
                                                hideProgress(ctx.getString(R.string.one_login_str_ok));
                                            }
                                        });
                                break;
                            default:
                                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                ToastHelper.showShortError(applicationContext, fetchInfo.getError());
                                hideProgress(ctx.getString(R.string.one_login_str_ok));
                                break;
                        }
                    }

                    // A transport failure of the key request is handled like a server error, but
                    // with a fixed message.
                    @Override
                    public void onFail(Throwable reason) {
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        ToastHelper.showShortError(applicationContext, R.string.one_login_str_send_faild);
                        hideProgress(ctx.getString(R.string.one_login_str_ok));
                    }
                });
    }

    /**
     * The spinner replaces the button label; hideProgress must later be given the label for the
     * current state, since the old text is not kept.
     */
    private void showProgress() {
        mNextTextView.setText("");
        mProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the progress bar's space in the layout, so the button does not change size.
     */
    private void hideProgress(String text) {
        mNextTextView.setText(text);
        mProgressbar.setVisibility(View.INVISIBLE);
    }

    /**
     * 判断是否需要直接调用设置密码的接口 或者跳转到获取验证码页面
     */
    private void fetchLoginWay(String phone) {
        final LoginActivity act = activity;
        if (act == null) {
            hideProgress(act.getString(R.string.one_login_str_next));
            return;
        }

        // Without a network connection no request is made; the Next label comes back and a toast
        // explains.
        if (!Utils.isNetworkConnected(act)) {

            hideProgress(act.getString(R.string.one_login_str_next));
            ToastHelper.showShortInfo(applicationContext, R.string.one_login_str_net_work_fail);
            return;
        }


        int confirmLoc;
        if (act.isInAmerican()) {
            confirmLoc = 1;
        } else {
            confirmLoc = 86;
        }
        // The server answer decides the path: errno 0 with gkflag "1" requests a verification
        // code, errno 0 with any other flag goes to transform(3, 1), and any other errno toasts
        // and restores the Next label.
        LoginStore.getInstance().fetchWay(act, phone, mLat, mLng, 0,
                PhoneUtils.getECountryCode().getCountryCode(), confirmLoc, new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo response) {
                        Log.d(TAG, "fetchWay onSuccess: "+response);
                        int errno = response.getErrno() == null ? -101 : Integer.valueOf(response.getErrno());
                        switch (errno) {
                            case 0:
                                // equals is called on the returned flag, so a response without
                                // gkflag throws here.
                                if (response.getGkflag().equals("1")) {
                                    int confirmLoc;
                                    if (act.isInAmerican()) {
                                        confirmLoc = 1;
                                    } else {
                                        confirmLoc = 86;
                                    }
                                    // Same errno handling as the forgot-password code request in
                                    // onCreateView; only its onFail restores the Next label.
                                    CoreController.doFetchCode(act, PhoneUtils.getECountryCode().getCountryCode(),
                                            confirmLoc, true, new CoreController.FetCodeCallback() {
                                        @Override
                                        public void onSuccess(ResponseInfo fetchInfo) {
                                            int errno;
                                            if (fetchInfo.getErrno() == null) {
                                                errno = -101;
                                            } else {
                                                errno = Integer.valueOf(fetchInfo.getErrno());
                                            }
                                            switch (errno) {
                                                case 0:

                                                    act.transform(1, -1);
                                                    break;
                                                case 1002:

                                                    if (TextUtils.isEmpty(fetchInfo.getError())) {
                                                        fetchInfo.setError(getString(R.string.one_login_str_didi_voice_check));
                                                    }
                                                    act.setShowVoiceDial(true, fetchInfo.getError());
                                                    act.transform(1, -1);
                                                    break;
                                                case 1003:

                                                    if (getActivity() != null && getActivity() instanceof LoginActivity) {
                                                        LoginActivity activity = (LoginActivity) getActivity();

                                                        activity.setPreStat(1, -1);
                                                        activity.transform(5, -1);
                                                    }
                                                    break;
                                                default:

                                                    if (!TextUtils.isEmpty(fetchInfo.getError())) {
                                                        ToastHelper.showShortInfo(applicationContext, fetchInfo.getError());
                                                    } else {
                                                        ToastHelper.showShortInfo(applicationContext, R.string.one_login_str_setvice_wander_tip);
                                                    }
                                                    act.transform(1, -1);
                                                    break;
                                            }
                                        }

                                        @Override
                                        public void onFail() {
                                            hideProgress(act.getString(R.string.one_login_str_next));
                                        }
                                    });

                                } else {
                                    // The spinner is left running here because the activity moves
                                    // to another screen.
                                    if (act != null) {
                                        act.transform(3, 1);
                                    }
                                }
                                break;
                            default:
                                ToastHelper.showShortError(applicationContext, response.getError());
                                hideProgress(act.getString(R.string.one_login_str_next));
                                break;
                        }
                    }

                    // Network-level failures of fetchWay show the network error toast and restore
                    // the Next label.
                    @Override
                    public void onFail(Throwable reason) {
                        Log.d(TAG, "fetchWay onFail: "+reason);
                        ToastHelper.showShortError(applicationContext, R.string.one_login_str_net_work_fail);
                        hideProgress(act.getString(R.string.one_login_str_next));
                    }
                }
        );
    }

    /**
     * Same key-then-encrypt flow as setPassword, then a password login. The given lat and lng
     * overwrite mLat and mLng first, because the inner login call reads the fields rather than the
     * parameters.
     */
    private void loginByPW(final LoginActivity ctx, final String lat, final String lng,
                           final Bundle datas, final String pw) {
        mLat = lat;
        mLng = lng;
        LoginStore store = LoginStore.getInstance();
        int confirmLoc;

        if (activity.isInAmerican()) {
            confirmLoc = 1;
        } else {
            confirmLoc = 86;
        }
        // The phone is read from PhoneUtils, which NextStepListener updated when the phone step
        // submitted.
        store.fetchPublicKey(ctx, PhoneUtils.getNormalPhone(), lat,
                lng, 0, PhoneUtils.getECountryCode().getCountryCode(),
                confirmLoc, new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo fetchInfo) {
                        int errno = fetchInfo.getErrno() == null ? -101 : Integer.valueOf(fetchInfo.getErrno());
                        switch (errno) {
                            case 0:

                                String pubKey = fetchInfo.getPubkey();
                                final String rsa = fetchInfo.getRsakey();
                                LoginStore.getInstance().putAndSave(ctx, "pubkey", pubKey);
                                LoginStore.getInstance().putAndSave(ctx, "rsakey", rsa);
                                final String pw_encode;
                                try {
                                    pw_encode = Crytor.encodePassword(pubKey, pw);
                                } catch (Exception e) {
                                    Log.d(TAG, e.getMessage(), e);
                                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                    ToastHelper.showShortError(applicationContext, R.string.one_login_str_send_faild);
                                    hideProgress(ctx.getString(R.string.one_login_str_login));
                                    return;
                                }

                                int confirmLoc;

                                if (activity.isInAmerican()) {
                                    confirmLoc = 1;
                                } else {
                                    confirmLoc = 86;
                                }

                                LoginStore store = LoginStore.getInstance();
                                // This call sends mLat and mLng, set at the top of the method,
                                // together with the encoded password and the rsa key from the key
                                // response.
                                store.passwordLogin(ctx, PhoneUtils.getNormalPhone(), pw_encode, rsa, mLat,
                                        mLng, 0, PhoneUtils.getECountryCode().getCountryCode(), confirmLoc, new ResponseListener<ResponseInfo>() {
                                            @Override
                                            public void onSuccess(ResponseInfo loginInfo) {
                                                int errno = loginInfo.getErrno() == null ? -101 : Integer.valueOf(loginInfo.getErrno());
                                                switch (errno) {
                                                    case 0:

                                                        // On success CoreController.login takes over; the
                                                        // phone is added to history only after this point,
                                                        // so failed attempts never enter the autocomplete
                                                        // list.
                                                        CoreController.login(ctx, lat, lng, datas);
                                                        // 登录成功后再保存手机号
                                                        PhoneUtils.savePhone(PhoneUtils.getNormalPhone());
                                                        activity.hidePopErr();
                                                        break;
                                                    // Errno -414 shows the server message in the popup
                                                    // and clears the password field so it can be
                                                    // retyped.
                                                    case -414:

                                                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                                        activity.showPopErr(loginInfo.getError());
                                                        mPassWordEditText.setText("");
                                                        hideProgress(ctx.getString(R.string.one_login_str_login));
                                                        break;
                                                    // Errno 1003 saves the plain password as the
                                                    // temporary password and records setPreStat(3, 1)
                                                    // before transform(5, -1); on return,
                                                    // onActivityCreated can pass it to autoLoginByPW.
                                                    case 1003:
                                                        activity.setPreStat(3, 1);

                                                        // 这里记录一下密码
                                                        PasswordUtils.setTempPassword(pw);

                                                        ctx.transform(5, -1);
                                                        break;
                                                    // Errno -418 sends the activity to transform(1, -1)
                                                    // and also toasts the server error.
                                                    case -418:

                                                        ctx.transform(1, -1);
                                                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                                        ToastHelper.showShortError(applicationContext, loginInfo.getError());
                                                        hideProgress(ctx.getString(R.string.one_login_str_login));
                                                        break;
                                                    // Every remaining errno, including -101 for a
                                                    // missing one, dismisses the dialog, toasts the
                                                    // server error and restores the Login label.
                                                    default:

                                                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                                        ToastHelper.showShortError(applicationContext, loginInfo.getError());
                                                        hideProgress(ctx.getString(R.string.one_login_str_login));
                                                        break;
                                                }
                                            }

                                            @Override
                                            public void onFail(Throwable reason) {
                                                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                                ToastHelper.showShortError(applicationContext, R.string.one_login_str_send_faild);
                                                hideProgress(ctx.getString(R.string.one_login_str_login));
                                            }
                                        });
                                break;
                            default:
                                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                ToastHelper.showShortError(applicationContext, fetchInfo.getError());
                                hideProgress(ctx.getString(R.string.one_login_str_login));
                                break;
                        }
                    }

                    @Override
                    public void onFail(Throwable reason) {
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        ToastHelper.showShortError(applicationContext, R.string.one_login_str_send_faild);
                        hideProgress(ctx.getString(R.string.one_login_str_login));
                    }
                });
    }

    /**
     * 监听密码输入是否合法
     */
    private class PasswordTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Next is enabled exactly when PasswordUtils.isValid accepts the text; this also runs
            // whenever trans() sets or clears the field.
            if (PasswordUtils.isValid(s.toString())) {
                mNextTextView.setEnabled(true);
            } else {
                mNextTextView.setEnabled(false);
            }
        }
    }

    /**
     * Holds the text view of a recycled suggestion row so getView does not look it up again.
     */
    static class ViewHolder {
        TextView mTextVew;
    }

    /**
     * Returning false from onCreateActionMode stops the selection action mode from starting; the
     * other callbacks are then not reached for it.
     */
    class MyActionCallcback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    /**
     * Suggestion adapter for the phone field; its list starts empty and is filled only by the
     * filter's publishResults.
     */
    class MyArrayAdapter extends ArrayAdapter<String> implements Filterable {


        //每个筛选结果中与输入唯一不同的那一位的位置
        private LinkedList<Integer> mIdxs = new LinkedList<>();
        /**
         * Set with mIdxs in publishResults; true when the last filtering compared a complete
         * input, so getView should highlight the differing character.
         */
        private boolean isChecking;
        public MyArrayAdapter(Context context, int resource,
                              List<String> objects) {
            super(context, resource, objects);
        }

        /**
         * Builds a suggestion row, reusing convertView through ViewHolder. When the last filter
         * ran in checking mode, the row's character at the stored index is wrapped in a red font
         * tag and rendered with Html.fromHtml.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("MyArrayAdapter", "getView");
            Log.d("MyArrayAdapter", "position：" + position);
            ViewHolder holder;
            if (convertView == null) {
                // New rows take the phone field's layout width and height so suggestions line up
                // with the input.
                convertView = LayoutInflater.from(activity)
                        .inflate(R.layout.one_login_layout_v_autov, null);
                holder = new ViewHolder();
                holder.mTextVew = (TextView) convertView.findViewById(R.id.phone_history);
                if (holder.mTextVew != null) {
                    ViewGroup.LayoutParams params = holder.mTextVew.getLayoutParams();
                    if (params != null) {
                        Log.d(TAG, "before, height: "+params.height + "width: " +params.width);
                        params.height = mPhoneEditTxt.getLayoutParams().height;
                        params.width = mPhoneEditTxt.getLayoutParams().width;
                        Log.d(TAG, "after, height: "+params.height + "width: " +params.width);
                    }
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final String s = String.valueOf(getItem(position));
            Log.d("MyArrayAdapter", s);

            if (isChecking) {

                // Positions without a stored index are shown as plain text.
                if (position < mIdxs.size()) {
                    // 将不同的那一位标红
                    int location = mIdxs.get(position);
                    // Example: for an entry "abcdefghijklm" with a stored index of 5, the result
                    // is "abcde" + red "f" + "ghijklm".
                    String before = s.substring(0, location);
                    String after = "<font color='red'>" + s.charAt(location) + "</font>";
                    String sub = s.substring(location + 1, s.length());
                    String final_str = before + after + sub;
                    holder.mTextVew.setText(Html.fromHtml(final_str));
                } else {
                    holder.mTextVew.setText(getItem(position));
                }
            } else {
                holder.mTextVew.setText(getItem(position));
            }
            return convertView;
        }



        /**
         * Each call returns a new Filter that matches the typed text against
         * PhoneUtils.getPhoneQueue(), with the rule depending on input length.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    Log.d("MyArrayAdapter", "performFiltering");
                    // A null constraint becomes the string "null", which is shorter than both
                    // length limits and so takes the prefix path.
                    String goalStr = String.valueOf(constraint);
                    Log.d("MyArrayAdapter", goalStr);

                    // 筛选结果
                    LinkedList<String> car = new LinkedList<>();
                    LinkedList<Integer> idxs = new LinkedList<>();
                    boolean checking;

                    int len;
                    // The complete-input length is 12 characters for UAS and 13 for every other
                    // country, counted on the field text including any spaces.
                    if (PhoneUtils.getECountryCode() == ECountryCode.UAS) {
                        len = 12;
                    } else {
                        len = 13;
                    }
                    // Shorter input takes prefix matching: typing "13" keeps every history entry
                    // starting with "13", and no indexes are collected.
                    if (goalStr.length() < len) {
                        checking = false;
                        for (String tempStr : PhoneUtils.getPhoneQueue()) {
                            if (tempStr.startsWith(goalStr)) {
                                car.add(tempStr);
                            }
                        }
                    } else {
                        // 输入完整时，查找只有一位不同的历史手机号
                        checking = true;
                        // idxs is built in the same order as car, so the index stored for the
                        // n-th result belongs to the n-th entry. performFiltering runs on the
                        // filter's worker thread, so idxs and checking are handed to mIdxs and
                        // isChecking in publishResults on the UI thread, where getView reads them.
                        for (String tempStr : PhoneUtils.getPhoneQueue()) {
                            int diff = 0;
                            int loc = -1;
                            int i = 0;
                            char[] goalArr = goalStr.toCharArray();
                            char[] tempArr = tempStr.toCharArray();

                            // Compares the first len characters and stops as soon as a second
                            // mismatch is found, so i reaches len only when at most one position
                            // differs.
                            while (i < len) {
                                if (goalArr[i] != tempArr[i]) {
                                    diff++;
                                    loc = i;
                                }
                                if (diff > 1) {
                                    break;
                                }
                                i++;
                            }

                            // Only entries differing in exactly one position are kept; identical
                            // entries (diff 0) and those with two or more differences are dropped.
                            if (i == len && diff == 1) {
                                car.add(tempStr);
                                idxs.add(loc);
                            }
                        }
                    }

                    FilterResults results = new FilterResults();

                    // The three results are packed into one Object array because FilterResults
                    // carries a single values field; publishResults unpacks them in this order.
                    results.values = new Object[]{car, idxs, checking};
                    results.count = car.size();

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    Log.d("MyArrayAdapter", "publishResults");


                    // The indexes and checking flag are taken from any non-null result, even an
                    // empty one, so getView sees the latest mode.
                    if (results != null && results.values != null) {
                        Object[] values = (Object[]) results.values;
                        mIdxs = (LinkedList<Integer>) values[1];
                        isChecking = (Boolean) values[2];
                    }
                    if (results != null && results.count > 0) {
                        clear();
                        // getFirst() gives the first matching entry, so after clear() the adapter
                        // holds that single suggestion; its highlight index is the first one in
                        // mIdxs.
                        addAll(((LinkedList<String>) ((Object[]) results.values)[0]).getFirst());
                        notifyDataSetChanged();
                    } else {

                        // With no matches the adapter contents are left as they were and the list
                        // is marked invalid.
                        notifyDataSetInvalidated();
                    }

                }
            };
        }
    }
}
