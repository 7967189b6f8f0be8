/*
 * Sets up the phone and ID-card inputs with their formatting watchers, and wires a verify button
 * to the subclass's auth(). identityAuth4Driver shows a progress dialog, calls LoginStore with an
 * empty code and posts the answer to the main thread. authResult receives the answer only while
 * the fragment is attached; otherwise the dialog is just dismissed. On a passed answer the dialog
 * stays up for authResult to handle. mType comes from the arguments in onCreate and stays null
 * when the key is absent.
 */
package com.didi.one.login.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.IdCardWatcher;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.util.phoneformat.PhoneFormattingTextWatcher;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.UiThreadHandler;

/**
 * Base fragment for the identity check (phone and ID-card number). Subclasses pass their view ids to initBaseView,
 * validate in auth() and handle the server's answer in authResult, which runs on the main thread.
 */
public class IdentityAuthBaseFragment extends Fragment {

    /** Read from the arguments under "key_identity_auth_type". */
    public enum IdentityAuthType {
        DRIVER
    }

    protected Context mContext;
    protected IdentityAuthType mType;
    protected EditText mPhoneEditText;
    protected EditText mIdCardEditText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context is kept so the failure toast still has a context after detach.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = (IdentityAuthType) bundle.getSerializable("key_identity_auth_type");
        }
    }

    /** The phone is grouped 3-4-4 and the ID-card number 6-4-4-4 while typing; auth() strips the spaces. */
    protected void initBaseView(View root, int phoneId, int idCardId, int verifyBtnId) {
        mPhoneEditText = root.findViewById(phoneId);
        mPhoneEditText.addTextChangedListener(new PhoneFormattingTextWatcher());
        mIdCardEditText = root.findViewById(idCardId);
        mIdCardEditText.addTextChangedListener(new IdCardWatcher(mIdCardEditText));
        root.findViewById(verifyBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth();
            }
        });
    }

    /**
     * Does nothing here, so the verify button has no effect unless a subclass overrides it.
     */
    protected void auth() {
    }

    /**
     * Gets every answer that arrives while attached, whatever its errno; the progress dialog is
     * still showing and is left for this method to dismiss.
     */
    protected void authResult(ResponseInfo responseInfo) {
    }

    /** Sends phone and ID-card number without a code: the server answers whether an SMS code must follow. */
    protected void identityAuth4Driver(String phone, String idCard) {
        // Returns before showing the dialog, which needs the activity.
        if (!isAdded()) {
            return;
        }
        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_checking_please_wait), false);
        // The empty code string is what turns this into the check without an SMS code.
        LoginStore.getInstance().identityAuth4Driver(mContext, phone, idCard, "", LoginStore.getLat(),
                LoginStore.getLng(), PhoneUtils.getECountryCode().getCountryCode(),
                GlobalizationController.getInstance().getLocCountry(), new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(final ResponseInfo info) {
                        // Posted to the main thread, where the dialog and the subclass's views may
                        // be touched.
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    authResult(info);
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
                                // The dialog is dismissed and the toast shown whether or not the
                                // page is still attached.
                                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                ToastHelper.showShortError(mContext, R.string.one_login_str_net_work_fail);
                            }
                        });
                    }
                });
    }
}
