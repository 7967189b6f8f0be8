/*
 * Driver version of the set-password page. It passes its own layout and the IDs of the password
 * field, the show-password button and the submit button to the shared base page. It also fills in
 * the two progress hooks: one shows a signing-in dialog and the other dismisses it.
 */
package com.didi.one.login.fullpagedriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.didi.one.login.base.SetPasswordBaseFragment;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;

/**
 * Driver set-password page (state 4), shown after an identity check signs in an account without a password.
 */
public class SetPasswordFragment4Driver extends SetPasswordBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.one_login_layout_f_set_password_full_page_driver, container, false);
        initBaseView(v, R.id.login_phone_password, R.id.login_showPassWord_btn, R.id.submit);
        return v;
    }

    @Override
    protected void settingStartWithUI() {
        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_logining), false);
    }

    @Override
    protected void settingStopWithUI() {
        LoginProgressDialog.dismissProgressDialogFragmentSafely();
    }
}
