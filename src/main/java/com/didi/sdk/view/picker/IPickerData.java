package com.didi.sdk.view.picker;

import java.util.List;

/**
 * One row of a picker column: the text shown, and for a tree picker the rows of the next column that
 * this row leads to.
 */
public interface IPickerData {

    String getSimpleData();

    /** The next column's rows when this row is picked; none by default. */
    default List<? extends IPickerData> getNextData() {
        return null;
    }
}
