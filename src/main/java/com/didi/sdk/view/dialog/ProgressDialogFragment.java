package com.didi.sdk.view.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * The base SDK's progress dialog: the same dialog as the login module's.
 */
public class ProgressDialogFragment extends com.didi.one.login.view.ProgressDialogFragment {
    private int mIndeterminateDrawable;

    /**
     * The spinner's drawable, applied when the dialog is created.
     */
    public void setIndeterminateDrawable(int drawableRes) {
        mIndeterminateDrawable = drawableRes;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (mIndeterminateDrawable != 0) {
            ((ProgressDialog) dialog).setIndeterminateDrawable(ContextCompat.getDrawable(requireContext(), mIndeterminateDrawable));
        }
        return dialog;
    }

    /**
     * Hiding a dialog that was never shown does nothing (BaseActivity hides it on every destroy).
     */
    @Override
    public void dismissAllowingStateLoss() {
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}
