package com.didi.sdk.view;

/**
 * The single-wheel popup's selection callback, which the pickers report through.
 */
public final class SimpleWheelPopup {

    private SimpleWheelPopup() {
    }

    public interface OnSelectListener {
        void onSelect(int index, String item);
    }
}
