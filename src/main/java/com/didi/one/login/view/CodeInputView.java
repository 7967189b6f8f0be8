/*
 * Adds a clear listener to CardCodeInputView: clearCode runs the parent's clearing first and then
 * notifies the listener, if one is set.
 */
package com.didi.one.login.view;

import android.content.Context;
import android.util.AttributeSet;

import com.didi.one.login.card.view.component.CardCodeInputView;

/**
 * Code entry of the dialog and full-page logins: the same entry as the card login's.
 */
public class CodeInputView extends CardCodeInputView {
    /**
     * Empty sub-interface so callers can pass a listener typed by this class;
     * setInputCompleteListener hands it straight to the parent.
     */
    public interface InputCompleteListener extends CardCodeInputView.InputCompleteListener {
    }

    public interface ClearCodeListener {
        void onClearCode();
    }

    private ClearCodeListener mClearCodeListener;

    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        super.setInputCompleteListener(listener);
    }

    /**
     * Replaces any earlier listener; null turns notification off.
     */
    public void setClearCodeListener(ClearCodeListener listener) {
        mClearCodeListener = listener;
    }

    @Override
    public void clearCode() {
        super.clearCode();
        if (mClearCodeListener != null) {
            mClearCodeListener.onClearCode();
        }
    }
}
