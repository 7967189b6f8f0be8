/*
 * A bottom dialog with a negative and a positive button whose texts and actions come from optional
 * listeners, falling back to the cancel and confirm strings. The listeners are read only when the
 * view is created, so setPositive and setNegative must be called before that point.
 */
package com.garvilix.delta.workbench.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.base.ContentView;

@ContentView(R.layout.view_dialog_bottom)
public class BottomAlertDialog extends IBottomDialog {

    private DialogListener mPositiveListener;
    private DialogListener mNegativeListener;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView positiveBtn = view.findViewById(R.id.dialog_btn_positive);
        TextView negativeBtn = view.findViewById(R.id.dialog_btn_negative);

        if (mNegativeListener != null && !TextUtils.isEmpty(mNegativeListener.getText())) {
            negativeBtn.setText(mNegativeListener.getText());
        } else {
            negativeBtn.setText(R.string.cancel);
        }
        // The dialog is dismissed before the callback runs; without a listener the button only
        // dismisses.
        negativeBtn.setOnClickListener(v -> {
            dismiss();
            if (mNegativeListener != null) {
                mNegativeListener.onClick();
            }
        });

        if (mPositiveListener != null && !TextUtils.isEmpty(mPositiveListener.getText())) {
            positiveBtn.setText(mPositiveListener.getText());
        } else {
            positiveBtn.setText(R.string.confirm);
        }

        positiveBtn.setOnClickListener(v -> {
            dismiss();
            if (mPositiveListener != null) {
                mPositiveListener.onClick();
            }
        });
    }

    public void setPositive(DialogListener listener) {
        mPositiveListener = listener;
    }

    public void setNegative(DialogListener listener) {
        mNegativeListener = listener;
    }

    /**
     * A null or empty text keeps the default label; onClick runs after the dialog is dismissed.
     */
    public interface DialogListener {

        String getText();

        void onClick();
    }
}
