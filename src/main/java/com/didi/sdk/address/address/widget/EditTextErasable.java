/*
 * An EditText that puts a clear mark in its end compound-drawable slot while it holds text and
 * removes the mark when it is empty, checking again after every text change. Releasing a touch
 * over the mark empties the field, which hides the mark in turn, and then calls the ClearListener
 * if one is set.
 */
package com.didi.sdk.address.address.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.didi.sdk.address.R;

/**
 * An input with a clear mark at its end while it holds text; tapping the mark empties it and tells the listener.
 */
public class EditTextErasable extends EditText {

    private Drawable mClearDrawable = null;
    private ClearListener mClearListener = null;

    public interface ClearListener {
        void onClear();
    }

    public EditTextErasable(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = context.getDrawable(R.drawable.one_address_icon_clear);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        updateClearDrawable();
    }

    public void setClearListener(ClearListener listener) {
        mClearListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearDrawable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right slot; the mark is only there while text exists, so an empty field
        // passes every touch on to the superclass.
        Drawable clear = getCompoundDrawables()[2];
        // Only the release is caught. With width 600, right padding 20 and a 48-wide mark, a lift
        // at x 532 or more clears the text and consumes the event.
        if (clear != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            if (mClearListener != null) {
                mClearListener.onClear();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearDrawable() {
        // onTextChanged runs from the superclass constructor, before the mark is loaded
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // The other three drawables are kept, so only the end slot changes.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? mClearDrawable : null, drawables[3]);
    }
}
