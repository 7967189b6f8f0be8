package com.didi.sdk.view.picker;

/**
 * A picker row that is just a text.
 */
public class PickerString implements IPickerData {

    private final String mData;

    public PickerString(String data) {
        mData = data;
    }

    @Override
    public String getSimpleData() {
        return mData;
    }
}
