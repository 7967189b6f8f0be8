/*
 * Reformats an EditText as the user types so that digits fall into groups of 6, 4, 4 and 4
 * separated by single spaces, and tells an optional listener after each edit to clear its error.
 * The constructor works out the space positions and the maximum length from the group pattern.
 * beforeTextChanged records the previous length so that onTextChanged can tell typing from
 * deleting. Edits made inside onTextChanged change the Editable and so pass through the watcher's
 * callbacks again.
 */
package com.didi.one.login.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class IdCardWatcher implements TextWatcher {

    private IdCardStatusListener statusListener;
    private EditText mEditTxt;

    /** 与身份证号格式对应的字符个数 */
    private int[] mPattern = { 6, 4, 4, 4};
    /** 仅在输入状态下生效,对应身份证号格式中 空格符 插入的位置 */
    private int[] mIntervals;

    /* 新增空格符有效性、删除空格符位置修正所需要的变量 */
    private int mPreLength;
    private int mMaxLength;

    /**
     * These callbacks report the field's error and completeness state, but this watcher only ever
     * calls onClearIdCardError.
     */
    public interface IdCardStatusListener {
        void onShowIdCardError();
        void onClearIdCardError();
        void onIdCardComplete(boolean isLegal);
    }

    public IdCardWatcher(EditText mEditTxt) {
        this.mEditTxt = mEditTxt;

        initSplitPattern(mPattern);
    }

    private void initSplitPattern(int[] pattern) {
        this.mPattern = pattern;
        mIntervals = new int[mPattern.length];

        int totalLength = 0;
        for (int index = 0; index < mPattern.length; index++) {
            totalLength += mPattern[index];
            // Each boundary is the running digit count plus the spaces placed before it, giving 6,
            // 11, 16 and 21. The last one, 21, is the full formatted length.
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
            // Only the final character is removed, and that is the new input only when the user
            // types at the end.
            mEditTxt.getText().delete(editLength - 1, editLength);
            return;
        }

        for (int i = 0; i < mPattern.length; i++) {
            if (editLength == mIntervals[i]) {
                /* 如果当前长度在插入符的位置 (此时正处于输入一个字符之后) */
                if (editLength > mPreLength) {
                    if (editLength < mMaxLength) {
                        // When typing reaches a boundary below the maximum, a space is appended:
                        // the sixth digit makes the length 6 and a space follows at index 6.
                        mEditTxt.getText().insert(editLength, " ");
                    }

                    /* 如果当前长度在插入符位置 且不完整 (此时正处于删除一个字符) */
                } else if (mPreLength <= mMaxLength) {
                    // Shrinking onto a boundary also removes the character before it. For example,
                    // deleting the space in "123456 " leaves length 6, so the sixth digit goes
                    // too.
                    mEditTxt.getText().delete(editLength - 1, editLength);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = s.toString().replaceAll(" ", "");

        if (statusListener != null) {
            statusListener.onClearIdCardError();
        }
    }

    public void setIdCardStatusListener(IdCardStatusListener listener) {
        statusListener = listener;
    }
}
