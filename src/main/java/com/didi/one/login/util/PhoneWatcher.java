/*
 * Formats a phone EditText as the user types, in 3-4-4 groups for CHINA or 3-3-4 for UAS, and
 * reports validity to an optional listener after each edit. The country sets the space positions
 * and the maximum length, and updateCountry recomputes them. beforeTextChanged records the
 * previous length so onTextChanged can tell typing from deleting. afterTextChanged then judges the
 * text with its spaces removed.
 */
package com.didi.one.login.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.didi.one.login.globalization.ECountryCode;

public class PhoneWatcher implements TextWatcher {

    /** 与手机号格式对应的字符个数 */
    private int[] mPattern = { 3, 4, 4};
    /** 仅在输入状态下生效,对应手机格式中 空格符 插入的位置 */
    private int[] mIntervals;

    /* 新增空格符有效性、删除空格符位置修正所需要的变量 */
    private int mPreLength;
    private int mMaxLength;

    private static int CHINA_PHONE_LENGTH = 11;
    private static int USA_PHONE_LENGTH = 10;

    private EditText mPhoneEditTxt;
    private PhoneStatusListener statusListener;
    private ECountryCode mCountry;

    public interface PhoneStatusListener {
        void onShowPhoneError();
        void onClearPhoneError();
        void onPhoneComplete(boolean isLegal);
    }

    public PhoneWatcher(@NonNull ECountryCode ecode, EditText phoneEditTxt) {
        mCountry = ecode;
        mPhoneEditTxt = phoneEditTxt;
        initParams();
    }

    public void updateCountry(@NonNull ECountryCode ecode) {
        mCountry = ecode;
        initParams();
    }

    private void initParams() {
        // Countries other than CHINA and UAS leave the current pattern and lengths unchanged.
        if (mCountry == ECountryCode.CHINA) {
            initPhonePattern(new int[] { 3, 4, 4});
        } else if (mCountry == ECountryCode.UAS){
            initPhonePattern(new int[] { 3, 3, 4});
        }
    }

    private void initPhonePattern(int[] pattern) {
        mPattern = pattern;
        mIntervals = new int[mPattern.length];

        int totalLength = 0;
        for (int index = 0; index < mPattern.length; index++) {
            totalLength += mPattern[index];
            // CHINA gives boundaries 3, 8 and 13 with a maximum of 13; UAS gives 3, 7 and 12 with
            // a maximum of 12.
            mIntervals[index] = totalLength + index;
        }
        mMaxLength = mIntervals[mIntervals.length - 1];
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        mPreLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int editLength = s.length();

        /* 超过指定范围直接删除尾部 */
        if (editLength > mMaxLength) {
            // The final character is removed whenever the text grows past the formatted maximum.
            mPhoneEditTxt.getText().delete(editLength - 1, editLength);
            return;
        }

        for (int i = 0; i < mPattern.length; i++) {
            if (editLength == mIntervals[i]) {
                /* 如果当前长度在插入符的位置 (此时正处于输入一个字符之后) */
                if (editLength > mPreLength) {
                    if (editLength < mMaxLength) {
                        // Typing the third digit, at length 3, appends a space so that the next
                        // digit lands after it.
                        mPhoneEditTxt.getText().insert(editLength, " ");
                    }

                    /* 如果当前长度在插入符位置 且不完整 (此时正处于删除一个字符) */
                } else if (mPreLength <= mMaxLength) {
                    // 一次性输入完整格式化号码长度的内容时不删除
                    if(count != (mCountry == ECountryCode.CHINA ? 13 : 12)) {
                        // Replacing the whole text with a full formatted number, such as pasting
                        // "138 1234 5678" over 13 existing characters, does not change the length.
                        // Only the count of 13 for CHINA, or 12 otherwise, separates that case
                        // from a deletion.
                        mPhoneEditTxt.getText().delete(editLength - 1, editLength);
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Validation looks only at the user's characters, so the formatting spaces are removed
        // first.
        String content = s.toString().replaceAll(" ", "");

        if (statusListener != null) {
            statusListener.onClearPhoneError();
        }

        // An empty field is reported as incomplete but shows no error.
        if (TextUtils.isEmpty(content)) {
            if (statusListener != null) {
                statusListener.onPhoneComplete(false);
            }
            return;
        }

        if (mCountry == ECountryCode.UAS) {
            if (statusListener != null) {
                // For UAS only the length is checked: 10 characters without spaces count as
                // complete.
                if (content.length() == USA_PHONE_LENGTH) {
                    statusListener.onPhoneComplete(true);
                } else {
                    statusListener.onPhoneComplete(false);
                }
            }
        } else if (mCountry == ECountryCode.CHINA) {
            boolean isLegal = LoginHelper.isRightPhoneNumber(content);
            if (!isLegal) {
                if (statusListener != null) {
                    statusListener.onPhoneComplete(false);
                }

                // A partial number starting with 1 is treated as still being typed, so no error is
                // shown. Any other invalid input, or an 11-character number that fails the check,
                // shows the error.
                if (content.startsWith("1") && content.length() != CHINA_PHONE_LENGTH) {
                    // do nothing.
                } else {
                    if (statusListener != null) {
                        statusListener.onShowPhoneError();
                    }
                }
                return;
            }

            if (statusListener != null) {

                // A number that passes the check is reported complete only at exactly 11
                // characters.
                if (content.length() == CHINA_PHONE_LENGTH) {
                    statusListener.onPhoneComplete(true);
                } else {
                    statusListener.onPhoneComplete(false);
                }
            }
        }
    }

    public void setPhoneStatusListener(PhoneStatusListener listener) {
        statusListener = listener;
    }
}
