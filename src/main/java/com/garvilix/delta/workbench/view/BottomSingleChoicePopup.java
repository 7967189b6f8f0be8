/*
 * Single-choice popup that reports its dismissal through an optional no-argument callback:
 * onDismiss runs the parent's own dismissal handling first, then calls the listener if one is set.
 */
package com.garvilix.delta.workbench.view;

import android.content.DialogInterface;

import com.didi.sdk.view.SingleChoicePopup;

public class BottomSingleChoicePopup extends SingleChoicePopup{
    private IOnDismissListener mOnDismissListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callback.
     */
    public void setOnDismissListener(IOnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    public interface IOnDismissListener {
        void onDismiss();
    }
}
