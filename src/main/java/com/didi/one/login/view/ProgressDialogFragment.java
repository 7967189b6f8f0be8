/*
 * DialogFragment that builds a light-themed ProgressDialog showing the message passed to
 * setContent. setContent has to run before the dialog is created, because onCreateDialog reads
 * mMessage only at that point.
 */
package com.didi.one.login.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    private String mMessage;

    public void setContent(String message, boolean cancelable) {
        mMessage = message;
        setCancelable(cancelable);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(mMessage);
        return progressDialog;
    }
}
