/*
 * Builder writes straight into one fragment instance, and create returns that instance.
 * onCreateDialog makes a platform AlertDialog with the title, the message and each button whose
 * text was set, and attaches the click handlers once the dialog is shown, because getButton
 * returns views only then. A button without a listener dismisses the dialog; a button with one
 * leaves dismissing to that listener. Cancelling by back press or outside touch reaches the cancel
 * listener.
 */
package com.didi.sdk.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * An alert with a title, a message and up to two buttons; built with its Builder.
 */
public class AlertDialogFragment extends DialogFragment {
    public interface OnClickListener {
        void onClick(AlertDialogFragment fragment, android.view.View view);
    }

    public interface OnCancelListener {
        void onCancel(AlertDialogFragment fragment);
    }

    private AlertController.IconType mIcon;
    private String mTitle;
    private CharSequence mMessage;
    private String mPositiveText;
    private String mNegativeText;
    private OnClickListener mPositive;
    private OnClickListener mNegative;
    private OnCancelListener mCancelListener;

    public AlertController.IconType getIcon() {
        return mIcon;
    }

    /**
     * The icon kept by getIcon is not passed into the dialog that onCreateDialog builds.
     */
    public CharSequence getMessage() {
        return mMessage;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTitle).setMessage(mMessage);
        if (mPositiveText != null) {
            // Adds a button with no handler for now; the real handler is set in the show listener,
            // because the button view does not exist before the dialog is shown.
            builder.setPositiveButton(mPositiveText, null);
        }
        if (mNegativeText != null) {
            builder.setNegativeButton(mNegativeText, null);
        }
        final AlertDialog dialog = builder.create();
        // Runs each time the dialog is shown, so the handlers are bound again after it is
        // recreated.
        dialog.setOnShowListener(d -> {
            bind(dialog, DialogInterface.BUTTON_POSITIVE, mPositive);
            bind(dialog, DialogInterface.BUTTON_NEGATIVE, mNegative);
        });
        return dialog;
    }

    private void bind(AlertDialog dialog, int which, OnClickListener listener) {
        android.view.View button = dialog.getButton(which);
        if (button != null) {
            // Replacing the button's own click handler also removes its automatic dismiss, which
            // is why the dismiss is left to the listener.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(this, v);
                } else {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Called for back press or outside touch, not when a button's dismiss closes the dialog.
        super.onCancel(dialog);
        if (mCancelListener != null) {
            mCancelListener.onCancel(this);
        }
    }

    public static class Builder {
        private final AlertDialogFragment mFragment = new AlertDialogFragment();

        /**
         * The context is not used; the fragment gets its own when it is attached.
         */
        public Builder(Context context) {
        }

        public Builder setIcon(AlertController.IconType icon) {
            mFragment.mIcon = icon;
            return this;
        }

        public Builder setTitle(String title) {
            mFragment.mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mFragment.mMessage = message;
            return this;
        }

        /**
         * Passed straight to DialogFragment, which decides whether back press and outside touch
         * cancel the dialog.
         */
        public Builder setCancelable(boolean cancelable) {
            mFragment.setCancelable(cancelable);
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            mFragment.mCancelListener = listener;
            return this;
        }

        /**
         * A null text leaves the button out even if a listener is given.
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            mFragment.mPositiveText = text;
            mFragment.mPositive = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            mFragment.mNegativeText = text;
            mFragment.mNegative = listener;
            return this;
        }

        /**
         * Repeated calls return the same fragment with the settings made so far.
         */
        public AlertDialogFragment create() {
            return mFragment;
        }
    }
}
