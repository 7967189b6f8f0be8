/*
 * Checks a password field after each edit and reports to an optional listener. The error is always
 * cleared first, then the listener receives either a valid completion or an error plus an invalid
 * completion, using the 6 to 16 length rule.
 */
package com.didi.one.login.util;

import android.text.Editable;
import android.text.TextWatcher;

public class PasswordWatcher implements TextWatcher {

    private PasswordStatusListener statusListener;

    public interface PasswordStatusListener {
        void onShowPasswordError();
        void onClearPasswordError();
        void onPasswordComplete(boolean isLegal);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (statusListener != null) {
            statusListener.onClearPasswordError();
        }

        // The whole text is re-checked on each edit, so clearing the field shows the error at
        // once.
        boolean isEnd = PasswordUtils.isValid(s.toString());
        if (isEnd) {
            if (statusListener != null) {
                statusListener.onPasswordComplete(true);
            }
        } else {
            if (statusListener != null) {
                statusListener.onShowPasswordError();
                statusListener.onPasswordComplete(false);
            }
        }
    }

    public void setPasswordStatusListener(PasswordStatusListener listener) {
        statusListener = listener;
    }


}
