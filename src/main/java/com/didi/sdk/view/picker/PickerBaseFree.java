package com.didi.sdk.view.picker;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.didi.sdk.view.SimplePopupBase;
import com.didi.sdk.view.wheel.Wheel;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup picker whose columns are independent lists, one wheel each, side by side in mPickerLayout.
 * Data set before the popup shows is built into wheels in initView; initPickerView rebuilds them later.
 */
public abstract class PickerBaseFree<T extends IPickerData> extends SimplePopupBase {

    protected LinearLayout mPickerLayout;
    private List<List<T>> mPickerData = new ArrayList<>();
    private final List<Wheel> mWheels = new ArrayList<>();
    private OnPickerListener<T> mPickerListener;

    @Override
    protected void initView() {
        mPickerLayout = new LinearLayout(getContext());
        mPickerLayout.setOrientation(LinearLayout.HORIZONTAL);
        mPickerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        initPickerView();
    }

    public void setPickerData(List<List<T>> data) {
        mPickerData = data == null ? new ArrayList<>() : data;
    }

    public void setPickerListener(OnPickerListener<T> listener) {
        mPickerListener = listener;
    }

    /** One wheel per column of the picker data; nothing to build before the popup's views exist. */
    public void initPickerView() {
        if (mPickerLayout == null) {
            return;
        }
        mPickerLayout.removeAllViews();
        mWheels.clear();
        for (int i = 0; i < mPickerData.size(); i++) {
            List<String> texts = new ArrayList<>();
            for (T row : mPickerData.get(i)) {
                texts.add(row.getSimpleData());
            }
            Wheel wheel = new Wheel(getContext());
            wheel.setData(texts);
            wheel.setSelectedIndex(initialIndex(i));
            final int column = i;
            wheel.setOnItemSelectedListener(index -> onWheelSelected(column, index));
            mPickerLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            mWheels.add(wheel);
        }
    }

    /** The row a column's wheel shows when it is built. */
    protected int initialIndex(int column) {
        return 0;
    }

    /** A wheel's row was picked. */
    protected void onWheelSelected(int column, int index) {
    }

    protected void confirmSelectAndCallback() {
        if (mPickerListener == null) {
            return;
        }
        List<T> picked = new ArrayList<>();
        int[] indexes = new int[mWheels.size()];
        for (int i = 0; i < mWheels.size(); i++) {
            indexes[i] = mWheels.get(i).getSelectedIndex();
            picked.add(mPickerData.get(i).get(indexes[i]));
        }
        mPickerListener.onResult(picked, indexes);
    }
}
