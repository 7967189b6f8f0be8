/*
 * Keeps a phone-number field formatted as the user types. After each edit it strips spaces, runs
 * the country's PhoneFormat and writes the result back over the whole text. The formatter comes
 * from PhoneFormatFactoty when the watcher is built or when updateCountry switches country, and
 * the no-argument constructor uses CHINA.
 */
package com.didi.one.login.util.phoneformat;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import androidx.annotation.NonNull;

import com.didi.one.login.globalization.ECountryCode;

public class PhoneFormattingTextWatcher implements TextWatcher {
    private static final String TAG = "PhoneFormatTextWatcher";

    private static int CHINA_PHONE_LENGTH = 11;
    private static int USA_PHONE_LENGTH = 10;


    private ECountryCode mCountry;

    private PhoneFormat mPhoneFormat;

    // to prevent infinite recursion
    boolean mSelfChange = false;


    public PhoneFormattingTextWatcher() {
        mCountry = ECountryCode.CHINA;
        initParams();
    }

    public PhoneFormattingTextWatcher(@NonNull ECountryCode country) {
        mCountry = country;
        initParams();

    }

    public void updateCountry(@NonNull ECountryCode country) {
        // Selecting the current country again keeps the existing formatter instead of building a
        // new one.
        if (country != mCountry) {
            mCountry = country;
            initParams();
        }
    }

    private void initParams() {
        mPhoneFormat = PhoneFormatFactoty.getPhoneFormat(mCountry);

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        if (mSelfChange) {
            return;
        }

        // Removing the spaces first keeps separators from an earlier pass out of the digit
        // positions the formatter counts.
        String value = s.toString().replaceAll(" ", "");
        Log.d(TAG, "normal :" + value);

        String formattedString = mPhoneFormat.format(value);
        Log.d(TAG, "formatted :" + formattedString);

        // Replacing the text calls afterTextChanged again on this watcher; the flag makes that
        // nested call return at once, so each edit is formatted once.
        mSelfChange = true;
        s.replace(0, s.length(), formattedString, 0, formattedString.length());
        mSelfChange = false;
    }
}
