/*
 * A single-line EditText limited to CODE_LENGTH (4) characters by a LengthFilter. After every text
 * change it checks the length and calls the listener whenever the text is exactly 4 characters
 * long. clearCode and setCode replace the whole text, so setCode with a 4-character code also
 * reports completion.
 */
package com.didi.one.login.card.view.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry of a fixed-length code (SMS code or captcha); tells its listener once the code is complete.
 */
public class CardCodeInputView extends EditText {
    public static final int CODE_LENGTH = 4;

    public interface InputCompleteListener {
        void onInputComplete(String code);
    }

    private InputCompleteListener mListener;

    public CardCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The filter also cuts text set through setCode, so afterTextChanged never sees more than
        // 4 characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change that leaves 4 characters, including setCode; clearCode
                // leaves 0 and never reports anything.
                if (s.length() == CODE_LENGTH && mListener != null) {
                    mListener.onInputComplete(s.toString());
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mListener = listener;
    }

    /** Puts the cursor at the given box (1-based) and takes the focus. */
    public void setFocus(int index) {
        requestFocus();
        // Box 1 puts the cursor at 0. The value is clamped to 0..length(), so box 9 with 2 typed
        // characters puts the cursor at 2, and box 0 puts it at 0.
        setSelection(Math.max(0, Math.min(index - 1, length())));
    }

    public void clearCode() {
        setText("");
    }

    public void setCode(String code) {
        setText(code);
    }
}
