/*
 * Collects a new phone number, groups its digits 3-4-4 with spaces while typing, and submits it
 * through LoginStore.changePhoneNumber. onCreateView wires the cancel button, the text watcher and
 * the submit listener. The watcher shows the error text and enables submit only for an 11-digit
 * number that LoginHelper accepts. Submitting shows a progress bar until the RPC callback restores
 * the button. The callback then opens a code-entry or captcha fragment in
 * ChangePhoneNumberActivity according to errno, or shows a toast.
 */
package com.didi.one.login.phonenumber;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.one.login.globalization.ECountryCode;
import com.didi.one.login.model.ResponseChangePhoneNumber;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.util.LoginHelper;
import com.didi.one.login.util.PhoneUtils;
import com.didi.sdk.address.R;
import com.didi.sdk.net.rpc.RpcCallback;
import com.didi.sdk.util.ToastHelper;

public class ChangePhoneNumberFragment extends Fragment {
    private TextView mErrorTxt = null;
    private AutoCompleteTextView mPhoneNumberEdit = null;
    private Button mSubmitBtn = null;
    private ProgressBar mSubmitProgressBar = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.one_login_layout_f_change_phonenumber, container, false);
        v.findViewById(R.id.login_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mErrorTxt = v.findViewById(R.id.txt_err_pop);
        mPhoneNumberEdit = v.findViewById(R.id.phone_number_edit);
        mPhoneNumberEdit.addTextChangedListener(mPhoneNumberWatcher);
        mSubmitBtn = v.findViewById(R.id.submit_btn);
        mSubmitBtn.setOnClickListener(mSubmitClick);
        mSubmitProgressBar = v.findViewById(R.id.submit_progress);

        if (mPhoneNumberEdit != null) {
            mPhoneNumberEdit.requestFocus();
        }

        return v;
    }

    /**
     * Blanks the label and blocks clicks while the request is pending, so repeated taps cannot
     * send duplicate requests; dismissProgress in the callback undoes both.
     */
    private View.OnClickListener mSubmitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSubmitBtn != null) {
                mSubmitBtn.setText("");
                mSubmitBtn.setClickable(false);
            }
            if (mSubmitProgressBar != null) {
                mSubmitProgressBar.setVisibility(View.VISIBLE);
            }

            Editable e = mPhoneNumberEdit.getText();
            // Spaces added by the watcher are stripped, so "138 1234 5678" is sent as 13812345678;
            // a null Editable becomes an empty string.
            String p = e != null ? e.toString().replaceAll(" ", "") : "";
            PhoneUtils.setChangePhoneNumber(p);
            // The host must be a ChangePhoneNumberActivity here because its locator is read
            // through an unchecked cast; the number is also stored in PhoneUtils before the
            // request.
            LoginStore.getInstance().changePhoneNumber(getActivity()
                    , ((ChangePhoneNumberActivity) getActivity()).locator, p, 0, new RpcCallback<ResponseChangePhoneNumber>() {
                @Override
                public void onSuccess(Object tag, final ResponseChangePhoneNumber result) {
                    // The response can arrive after the fragment is detached, when getString would
                    // throw, so such callbacks are dropped.
                    if (!isAdded()) {
                        return;
                    }
                    dismissProgress();
                    if (result == null) {
                        ToastHelper.showShortError(getActivity(),
                                getString(R.string.one_login_str_setvice_wander_tip));
                        return;
                    }
                    // SUCCESS and CHANGE_PHONE_SMS both lead to the code-entry screen; the
                    // instanceof checks skip navigation under any other host.
                    if (result.errno == ResultCode.SUCCESS) {
                        if (getActivity() instanceof ChangePhoneNumberActivity) {
                            ((ChangePhoneNumberActivity) getActivity())
                                    .addFragment(new ChangePhoneNumberCodeFragment());
                        }
                    } else if (result.errno == ResultCode.CHANGE_PHONE_SMS) {
                        if (getActivity() instanceof ChangePhoneNumberActivity) {
                            ((ChangePhoneNumberActivity) getActivity())
                                    .addFragment(new ChangePhoneNumberCodeFragment());
                        }
                    } else if (result.errno == ResultCode.CHANGE_PHONE_VOICE) {
                        if (getActivity() instanceof ChangePhoneNumberActivity) {
                            ChangePhoneNumberCodeFragment f = new ChangePhoneNumberCodeFragment();
                            Bundle b = new Bundle();
                            // These arguments tell the code screen to offer voice dialing and pass
                            // it the server's error text under key_voice_dial_content.
                            b.putBoolean("key_show_voice_dial", true);
                            b.putString("key_voice_dial_content", result.error);
                            f.setArguments(b);
                            ((ChangePhoneNumberActivity) getActivity()).addFragment(f);
                        }
                    } else if (result.errno == ResultCode.CHANGE_PHONE_PHOTO) {
                        if (getActivity() instanceof ChangePhoneNumberActivity) {
                            ((ChangePhoneNumberActivity) getActivity())
                                    .addFragment(new ChangePhoneNumberCaptchaFragment());
                        }
                    } else {
                        // Any other errno shows the server message only when it is non-empty; the
                        // button has already been restored above.
                        if (!TextUtils.isEmpty(result.error)) {
                            ToastHelper.showShortError(getActivity(), result.error);
                        }
                    }
                }

                @Override
                public void onFailure(Object tag, Throwable reason) {
                    if (isAdded()) {
                        dismissProgress();
                        ToastHelper.showShortError(getActivity(),
                                getString(R.string.one_login_str_setvice_wander_tip));
                    }
                }

                // Restores the next-step label and re-enables clicks, undoing the submit handler's
                // changes; both callback outcomes call it.
                private void dismissProgress() {
                    if (mSubmitBtn != null) {
                        mSubmitBtn.setText(getString(R.string.one_login_str_next));
                        mSubmitBtn.setClickable(true);
                    }

                    if (mSubmitProgressBar != null) {
                        mSubmitProgressBar.setVisibility(View.GONE);
                    }
                }
            });

        }
    };

    // Formats the input as digit groups of 3-4-4 separated by spaces.
    private TextWatcher mPhoneNumberWatcher = new TextWatcher() {

        // pattern holds the group sizes; intervals holds the text length at the end of each group,
        // counting inserted spaces: 3, 3+4+1=8, 11+2=13.
        private int[] pattern = new int[]{3, 4, 4};
        private int[] intervals = new int[pattern.length];
        {
            int total = 0;
            int space = 0;
            for (int i = 0; i < pattern.length; i++) {
                total += pattern[i];
                intervals[i] = total + space;
                if (i < pattern.length - 1) {
                    ++space;
                }
            }
        }

        // The last interval, 13, is eleven digits plus two spaces.
        private int maxLength = intervals[intervals.length - 1];
        // Length before the current change, recorded in beforeTextChanged, so onTextChanged can
        // tell growth from shrinking.
        private int preLength = 0;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            preLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int currentLength = s.length();
            // Text longer than 13 characters loses its last character; this delete re-enters the
            // watcher, as do the insert and delete below.
            if (currentLength > maxLength) {
                mPhoneNumberEdit.getText().delete(currentLength - 1, currentLength);
                return;
            }
            for (int i = 0; i < pattern.length; i++) {
                int length = intervals[i];
                if (currentLength == length) {
                    // Typing the third digit brings the length to 3, which is greater than
                    // preLength, so a space is appended to give "138 "; no trailing space is added
                    // at 13.
                    if (currentLength > preLength) {
                        if (currentLength < maxLength) {
                            mPhoneNumberEdit.getText().insert(currentLength, " ");
                        }
                    } else {
                        // Shrinking onto a boundary also removes the last character, so backspace
                        // on "138 " leaves "13". This is skipped when the change inserted exactly
                        // 13 characters for China or 12 for other regions.
                        if (preLength <= maxLength &&
                                count != (PhoneUtils.getECountryCode() == ECountryCode.CHINA ? 13 : 12)) {
                            mPhoneNumberEdit.getText().delete(currentLength - 1, currentLength);
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null) {
                return;
            }
            String phoneNumber = s.toString().replaceAll(" ", "");
            if (TextUtils.isEmpty(phoneNumber)) {
                mErrorTxt.setVisibility(View.INVISIBLE);
                return;
            }

            // The error text is visible for a non-empty number that does not start with 1 and
            // hidden otherwise.
            if (!phoneNumber.startsWith("1")) {
                mErrorTxt.setVisibility(View.VISIBLE);
            } else {
                mErrorTxt.setVisibility(View.INVISIBLE);
            }

            // Enabled only for exactly 11 digits that LoginHelper also accepts.
            if (LoginHelper.isRightPhoneNumber(phoneNumber) && phoneNumber.length() == 11) {
                mSubmitBtn.setEnabled(true);
            } else {
                mSubmitBtn.setEnabled(false);
            }
        }
    };

}
