/*
 * Lets a user set a login password and sends it to the server in encrypted form. onCreate caches
 * the host activity's optional callback interfaces and the location and extra data passed in the
 * arguments. onCreateView wires the field and buttons: a text watcher enables submit only while
 * PasswordUtils accepts the text, and an eye button masks or reveals the password. A submit click
 * re-validates the text, shows the loading dots and calls setPassword. setPassword fetches a
 * public key, encrypts the password with it, then posts it through LoginStore; each failure branch
 * hides the loading dots, and success hands control to the host.
 */
package com.didi.one.login.card.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.one.login.AvailableState;
import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.card.view.ILoginView;
import com.didi.one.login.card.view.IPasswordSetView;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.Crytor;
import com.didi.one.login.util.PasswordUtils;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;
import com.didichuxing.omega.sdk.init.OmegaSDK;

/**
 * Implements IPasswordSetView, but the host activity supplies the error popup and the finish step
 * through the interfaces cached in onCreate.
 */
public class CardPasswordSetFragment extends Fragment implements IPasswordSetView {

    public static final String TAG = "CardPasswordSetFragment";

    /**
     * Both are set in onCreate from getActivity(), so the fragment must be attached before
     * onCreate runs. The application context is used for strings and toasts in the network
     * callbacks.
     */
    protected Context mApplicationContext;
    protected Activity mActivity;

    /**
     * Each of these three stays null unless the host activity implements the matching interface;
     * the call sites of mLoginView and mFinishOrJumpListener check for null first.
     */
    protected FragmentSwitcher mFragmentSwitcher;
    protected FinishOrJumpListener mFinishOrJumpListener;

    protected ILoginView mLoginView;

    private View mLine;
    private EditText mPassWordEditText;
    private TextView mNextTextView;
    private ImageView mPasswordBtn;
    /**
     * Starts false, so the first tap on the eye button takes the reveal branch.
     */
    private boolean mIsPasswordShow;

    private View mLoadingContainer;
    private View mLoadingView;
    private AnimationDrawable mLoadingAnimation;

    /**
     * Read from the arguments under "key_lat", "key_lng" and "key_bundle"; all stay null when no
     * arguments were set.
     */
    private String mLat;
    private String mLng;
    private Bundle mData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mApplicationContext = mActivity.getApplicationContext();
        if (mActivity instanceof FragmentSwitcher) {
            mFragmentSwitcher = (FragmentSwitcher) mActivity;
        }
        if (mActivity instanceof FinishOrJumpListener){
            mFinishOrJumpListener = (FinishOrJumpListener) mActivity;
        }
        if (mActivity instanceof ILoginView) {
            mLoginView = (ILoginView) mActivity;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLat = bundle.getString("key_lat");
            mLng = bundle.getString("key_lng");
            mData = bundle.getBundle("key_bundle");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.one_login_layout_f_card_password_set, container, false);
        mLine = contentView.findViewById(R.id.login_line);
        mNextTextView = (TextView) contentView.findViewById(R.id.submit);

        mPassWordEditText = (EditText) contentView.findViewById(R.id.login_phone_password);
        // Re-runs validation on every edit, so the submit button's enabled state always matches
        // the current text.
        mPassWordEditText.addTextChangedListener(new PasswordTextChangedListener());
        // The callback returns false from onCreateActionMode, which stops the selection action
        // mode, so no copy or cut menu appears for the password.
        mPassWordEditText.setCustomSelectionActionModeCallback(new MyActionCallcback());

        mPassWordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "mPassWordEditText focus: " + hasFocus);
            }
        });
        // Disabled until the watcher sees a valid password.
        mNextTextView.setEnabled(false);
        mNextTextView.setOnClickListener(new NextStepListener());

        mPasswordBtn = (ImageView) contentView.findViewById(R.id.login_showPassWord_btn);
        mPasswordBtn.setOnClickListener(new PasswordListener());
        // The eye button is hidden while the field is empty.
        mPasswordBtn.setVisibility(TextUtils.isEmpty(mPassWordEditText.getText()) ? View.INVISIBLE : View.VISIBLE);

        // Preloading progress animation view
        mLoadingContainer = contentView.findViewById(R.id.one_login_dot_loading_container);
        mLoadingView = contentView.findViewById(R.id.dot_loading);
        // Casts the view's background, so the layout must give dot_loading an AnimationDrawable
        // background or this throws ClassCastException.
        mLoadingAnimation = (AnimationDrawable) mLoadingView.getBackground();

        mPassWordEditText.requestFocus();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses setClickable rather than setEnabled, so the enabled state that the text watcher
     * controls is left untouched while a request is in flight.
     */
    private void showProgress() {
        mNextTextView.setClickable(false);
        mLoadingContainer.setVisibility(View.VISIBLE);
        mLoadingAnimation.start();
    }

    private void hideProgress() {
        mNextTextView.setClickable(true);
        mLoadingAnimation.stop();
        mLoadingContainer.setVisibility(View.INVISIBLE);
    }

    private class PasswordTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For each edit, the whole text is checked; for example, deleting a character so
            // PasswordUtils rejects it greys out submit again.
            boolean isValid = PasswordUtils.isValid(s.toString());
            if (isValid) {
                mNextTextView.setEnabled(true);
            } else {
                mNextTextView.setEnabled(false);
            }
            // Clearing the field to empty hides the eye button again.
            mPasswordBtn.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    }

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

    class PasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The selection end is saved before the transformation method is swapped and restored
            // after it, so the cursor stays at the same offset.
            if (mIsPasswordShow) {
                int index = mPassWordEditText.getSelectionEnd();
                mPassWordEditText.setTransformationMethod(new PasswordTransformationMethod());
                mPassWordEditText.setSelection(index);
                mPasswordBtn.setImageResource(R.drawable.one_login_img_card_icon_login_password_hide_3x);
                mIsPasswordShow = false;
            } else {
                int index = mPassWordEditText.getSelectionEnd();
                // A null transformation method shows the raw characters; the tracking event fires
                // only on reveal, not on hide.
                mPassWordEditText.setTransformationMethod(null);
                mPassWordEditText.setSelection(index);
                mPasswordBtn.setImageResource(R.drawable.one_login_img_card_icon_login_password_display_3x);
                OmegaSDK.trackEvent("tone_p_x_pswd_clear_ck");
                mIsPasswordShow = true;
            }
        }
    }

    // Validates the entered password and submits it.
    class NextStepListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            OmegaSDK.trackEvent("tone_p_x_login_next_ck");
            // Validity is checked again on click; an invalid password only shows the error popup,
            // and only when the host implements ILoginView.
            String mPassword = mPassWordEditText.getText().toString();
            if (!PasswordUtils.isValid(mPassword)) {
                if (mLoginView != null) {
                    mLoginView.showPopErr(mApplicationContext.getString(R.string.one_login_str_pw_err));
                }
            } else {
                // Progress is shown before the request; setPassword hides it on every failure
                // path, but the success path leaves it showing while the host finishes or jumps.
                showProgress();
                if (mLoginView != null) {
                    mLoginView.hidePopErr();
                }
                setPassword(mApplicationContext, mLat, mLng, mData, mPassword);
            }
        }
    }

    // Fetches the public key and secret key, then submits the encrypted password.
    private void setPassword(final Context context, final String lat, final String lng, final Bundle data, final String password) {
        // Uses country code 1 when AvailableState reports the American region, otherwise 86.
        // locCountry is a final copy, because countryCode is assigned in two branches and the
        // inner listener below can only capture a final or effectively final local.
        int countryCode;
        if (AvailableState.isInAmerican()) {
            countryCode = 1;
        } else {
            countryCode = 86;
        }
        final int locCountry = countryCode;
        // The public key request sends the normalized phone, the location, a fixed 0, the phone's
        // country code and the location country code chosen above.
        LoginStore.getInstance().fetchPublicKey(context, PhoneUtils.getNormalPhone(), lat, lng, 0,
                PhoneUtils.getECountryCode().getCountryCode(), countryCode, new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(final ResponseInfo info) {
                        // A null errno or any non-zero value counts as failure, for example "0"
                        // proceeds but "1" shows the server's error text; a non-numeric errno
                        // would make Integer.valueOf throw NumberFormatException.
                        if (info.getErrno() == null || Integer.valueOf(info.getErrno()) != 0) {
                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                            ToastHelper.showShortError(mApplicationContext, info.getError());
                            hideProgress();
                        } else {
                            String pbkey = info.getPubkey();
                            String rsakey = info.getRsakey();
                            // Both keys are stored under the literal keys "pubkey" and "rsakey"
                            // before encryption starts.
                            LoginStore.getInstance().putAndSave(context, "pubkey", pbkey);
                            LoginStore.getInstance().putAndSave(context, "rsakey", rsakey);
                            String password_enc;
                            try {
                                // If encryption throws, the error is only logged and the dots
                                // hidden, with no toast or popup, and no password request is sent.
                                password_enc = Crytor.encodePassword(pbkey, password);
                            } catch (Exception e) {
                                Log.d(TAG, e.getMessage(), e);
                                hideProgress();
                                return;
                            }
                            // The encrypted password travels with the rsakey from the first
                            // response and the same location and country arguments as the key
                            // request.
                            LoginStore.getInstance().setPassword(context, PhoneUtils.getNormalPhone(),
                                    password_enc, rsakey, lat, lng, 0, PhoneUtils.getECountryCode().getCountryCode(), locCountry, new ResponseListener<ResponseInfo>() {
                                        @Override
                                        public void onSuccess(ResponseInfo info) {

                                            // Same errno rule as the key response: null or
                                            // non-zero shows the server's error text and
                                            // re-enables clicking.
                                            if (info.getErrno() == null || Integer.valueOf(info.getErrno()) != 0) {
                                                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                                ToastHelper.showShortError(mApplicationContext, info.getError());
                                                hideProgress();
                                            } else {
                                                // On success the dialog is dismissed, a completion
                                                // toast shown, and the host notified when it
                                                // implements FinishOrJumpListener.
                                                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                                ToastHelper.showShortCompleted(mApplicationContext, context.getString(R.string.one_login_str_setpw_suc));
                                                if (mFinishOrJumpListener != null){
                                                    mFinishOrJumpListener.onFinishOrJump();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFail(Throwable tr) {
                                            // Transport failure of the password request shows a
                                            // generic send-failed toast instead of a server
                                            // message.
                                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                            ToastHelper.showShortError(mApplicationContext, R.string.one_login_str_send_faild);
                                            hideProgress();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFail(Throwable tr) {
                        // Transport failure of the key request ends the flow before any
                        // encryption, with the same send-failed toast.
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        ToastHelper.showShortError(mApplicationContext, R.string.one_login_str_send_faild);
                        hideProgress();
                    }
                });
    }

}
