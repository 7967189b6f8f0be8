package com.didi.sdk.view.picker;

import java.util.List;

/**
 * The picked row of each column and its index, column by column.
 */
public interface OnPickerListener<T> {
    void onResult(List<T> data, int[] indexes);
}
