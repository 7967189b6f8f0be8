package com.didi.sdk.view.picker;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup picker whose columns follow each other: the first column holds the top rows and each next column the
 * rows that the row picked before it leads to ({@link IPickerData#getNextData()}).
 */
public abstract class PickerBaseTree<T extends IPickerData> extends PickerBaseFree<T> {

    private List<T> mTreeData;
    private final List<Integer> mSelected = new ArrayList<>();

    public void setTreeData(List<T> data) {
        mTreeData = data;
        mSelected.clear();
        setPickerData(columns());
        initPickerView();
    }

    @SuppressWarnings("unchecked")
    private List<List<T>> columns() {
        List<List<T>> columns = new ArrayList<>();
        List<T> column = mTreeData;
        for (int i = 0; column != null && !column.isEmpty(); i++) {
            columns.add(column);
            if (mSelected.size() <= i) {
                mSelected.add(0);
            }
            column = (List<T>) column.get(Math.min(mSelected.get(i), column.size() - 1)).getNextData();
        }
        return columns;
    }

    @Override
    protected int initialIndex(int column) {
        return mSelected.get(column);
    }

    /** A pick shows the picked row's children in the next column, each following column from its first row. */
    @Override
    protected void onWheelSelected(int column, int index) {
        while (mSelected.size() > column) {
            mSelected.remove(mSelected.size() - 1);
        }
        mSelected.add(index);
        setPickerData(columns());
        initPickerView();
    }
}
