/*
 * Full-page driver screen for an SMS code: it shows the formatted global phone, focuses the input
 * after layout, and turns a finished code into one of two driver checks, password plus code or ID
 * number plus code. verifyResult handles the server answer after the base class. A failed driver
 * check clears the input and toasts the error. A success, or any server-code result, first passes
 * an optional further-auth listener from LoginStore, then asks the activity for the set-password
 * page or to finish login. Each driver check result is logged with its status and origin.
 */
package com.didi.one.login.fullpagedriver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.base.CodeBaseFragment;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.param.DriverLoginParam;
import com.didi.one.login.store.FurthAuthCallback;
import com.didi.one.login.store.FurtherAuthListener;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.util.IDCard;
import com.didi.one.login.util.LoginHelper;
import com.didi.one.login.util.PasswordUtils;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.utils.OmegaUtil;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class CodeFragment4Driver extends CodeBaseFragment {

    /**
     * Driver login parameters read from the arguments in onCreate; stays null when the fragment
     * has no arguments.
     */
    private DriverLoginParam mParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The activity's getCodeFragment puts its DriverLoginParam under this key when it has
            // one.
            mParam = (DriverLoginParam) args.getSerializable("key_driver_login_param");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.one_login_layout_f_code_full_page_driver, container, false);
        initBaseView(v, R.id.code_input, R.id.login_retry, R.id.login_code_not_received);
        final TextView mPhone = v.findViewById(R.id.tv_phone);
        // Reads the phone that the activity stored in PhoneUtils at start-up and formats it for
        // display.
        final String phone = PhoneUtils.toSpecialPhone(PhoneUtils.getNormalPhone());
        mPhone.setText(phone);
        final ImageView mImageBack = v.findViewById(R.id.image_back);
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    getActivity().onBackPressed();
                    OmegaUtil.sendEvent("tone_d_x_fulltext_back_ck");
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 等布局完成后再设置焦点
        mCodeInputView.post(new Runnable() {
            @Override
            public void run() {
                mCodeInputView.setFocus(1);
            }
        });
    }

    @Override
    protected void verification(String code, VerificationType type) {
        // The code is paired with the encrypted password and RSA key held by PasswordUtils.
        if (type == VerificationType.VERIFY_PASSWORD_FOR_DRIVER) {
            verifyPasswordForDriver(PasswordUtils.getEncryptPassword(), PasswordUtils.getRsaKey(), code);
        } else if (type == VerificationType.VERITY_IDENTITY_FOR_DRIVER) {
            final String idNumber = IDCard.getTmpIdCard();
            // With no temporary ID number stored, no request is made and the entered code is
            // ignored.
            if (!TextUtils.isEmpty(idNumber)) {
                verifyIdentityForDriver(idNumber, code);
            }
        }
    }

    @Override
    protected void verifyResult(ResponseInfo info, final VerificationType type) {
        // The base class handles the result first; the branches below only add the driver-specific
        // steps.
        super.verifyResult(info, type);
        if (type == VerificationType.VERIFY_PASSWORD_FOR_DRIVER || type == VerificationType.VERITY_IDENTITY_FOR_DRIVER) {
            // A missing errno counts as failure (-101), and a non-numeric one makes
            // Integer.valueOf throw NumberFormatException. For example, "0" gives success and
            // "1001" gives failure.
            final int errno = info.getErrno() == null ? -101 : Integer.valueOf(info.getErrno());
            if (errno != 0) {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                // On failure the entered code is cleared so it can be typed again, and the
                // server's error text is toasted.
                mCodeInputView.clearCode();
                ToastHelper.showShortError(mContext, info.getError());
            } else {
                // Success may need one more check by a listener held in LoginStore. Only its
                // callback decides whether login is reported as done, and if that check fails the
                // fresh token and uid are wiped.
                FurtherAuthListener furtherAuthListener = LoginStore.getInstance().getFurtherAuthListener();
                if (furtherAuthListener != null) {
                    furtherAuthListener.onFurtherAuth(LoginStore.getToken(), new FurthAuthCallback() {
                        @Override
                        public void onSuccess() {
                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                            ToastHelper.showShortCompleted(mContext, R.string.one_login_str_login_success);
                            if (isAdded()) {
                                // After identity verification with pop equal to "1", the activity
                                // is asked to move from page 1 to page 4 (set password). Every
                                // other case finishes the login flow.
                                if (type == VerificationType.VERITY_IDENTITY_FOR_DRIVER && "1".equals(LoginStore.getPop())) {
                                    if (getActivity() instanceof FragmentSwitcher) {
                                        ((FragmentSwitcher) getActivity()).transform(1, 4, null);
                                    }
                                } else {
                                    if (getActivity() instanceof FinishOrJumpListener) {
                                        ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed(int errno, String error) {
                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                            // Clears the token and uid just obtained, so a rejected further check
                            // leaves no logged-in state behind.
                            LoginStore.getInstance().clearToken();
                            LoginStore.getInstance().clearUid();
                            if (!TextUtils.isEmpty(error)) {
                                ToastHelper.showShortError(mContext, error);
                            } else {
                                ToastHelper.showShortError(mContext, R.string.one_login_str_login_fail);
                            }
                        }
                    });
                } else {
                    // Without a listener the same success steps run at once.
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    ToastHelper.showShortCompleted(mContext, R.string.one_login_str_login_success);
                    if (isAdded()) {
                        if (type == VerificationType.VERITY_IDENTITY_FOR_DRIVER && "1".equals(LoginStore.getPop())) {
                            if (getActivity() instanceof FragmentSwitcher) {
                                ((FragmentSwitcher) getActivity()).transform(1, 4, null);
                            }
                        } else {
                            if (getActivity() instanceof FinishOrJumpListener) {
                                ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                            }
                        }
                    }
                }
            }

            // Status 1 means success and 2 means failure. It is logged at once, even while the
            // success path may still be waiting on the further-auth callback.
            int status;
            if (errno == 0) {
                status = 1;
            } else {
                status = 2;
            }

            // The origin comes from the base fragment's mType, not the type parameter: 1 for
            // password, 2 for identity, -1 otherwise.
            int from = -1;
            if (mType == VerificationType.VERIFY_PASSWORD_FOR_DRIVER) {
                from = 1;
            } else if (mType == VerificationType.VERITY_IDENTITY_FOR_DRIVER) {
                from = 2;
            }
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("status", status);
            paramMap.put("from", from);
            OmegaUtil.sendEvent("tone_d_x_fulltext_callback_ck", paramMap);

        } else if (type == VerificationType.VERIFY_SERVER_CODE) {
            // A server code check skips the errno test and goes straight to the success path,
            // again behind the optional further-auth listener.
            final FurtherAuthListener furtherAuthListener = LoginStore.getInstance().getFurtherAuthListener();
            if (furtherAuthListener != null) {
                furtherAuthListener.onFurtherAuth(LoginStore.getToken(), new FurthAuthCallback() {
                    @Override
                    public void onSuccess() {
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        ToastHelper.showShortCompleted(mContext, R.string.one_login_str_login_success);
                        if (isAdded()) {
                            // The keyboard is hidden before the activity finishes or jumps.
                            LoginHelper.hideInputMethod(getActivity(), mCodeInputView);
                            if (getActivity() instanceof FinishOrJumpListener) {
                                ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errno, String error) {
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        LoginStore.getInstance().clearToken();
                        LoginStore.getInstance().clearUid();
                        if (!TextUtils.isEmpty(error)) {
                            ToastHelper.showShortError(mContext, error);
                        } else {
                            ToastHelper.showShortError(mContext, R.string.one_login_str_login_fail);
                        }
                    }
                });
            } else {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                ToastHelper.showShortCompleted(mContext, R.string.one_login_str_login_success);
                if (isAdded()) {
                    LoginHelper.hideInputMethod(getActivity(), mCodeInputView);
                    if (getActivity() instanceof FinishOrJumpListener) {
                        ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                    }
                }
            }
        }
    }
}
