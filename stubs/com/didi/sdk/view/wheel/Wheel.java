// Stand-in for the maker's UI-kit wheel (com.didi.sdk.view.wheel.Wheel): a wheel of strings, handing on to the
// framework's NumberPicker. A row picked by the user's scroll or set by setSelectedIndex is reported to the
// item-selected listener.
package com.didi.sdk.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class Wheel extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private OnItemSelectedListener mListener;

    public Wheel(Context context) {
        this(context, null);
    }

    public Wheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldVal, newVal) -> notifySelected());
    }

    /** The rows; none (or null) leaves one empty row. */
    public void setData(List<String> data) {
        int count = data == null ? 0 : data.size();
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, count - 1));
        setDisplayedValues(count == 0 ? new String[]{""} : data.toArray(new String[0]));
        setWrapSelectorWheel(false);
    }

    public void setSelectedIndex(int index) {
        setValue(index);
        notifySelected();
    }

    public int getSelectedIndex() {
        return getValue();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private void notifySelected() {
        if (mListener != null) {
            mListener.onItemSelected(getValue());
        }
    }
}
