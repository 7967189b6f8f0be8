/*
 * Gson model for one page of a list: the items, a total and a byte flag telling whether more pages
 * follow. size and isEmpty treat a missing list as empty.
 */
package com.garvilix.delta.workbench.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IItemList<T> {
    @SuppressWarnings("NotNullFieldNotInitialized")
    @SerializedName(alternate = {"list"}, value = "data")
    public List<T> mList;

    @SerializedName("total")
    public int total;

    @SerializedName("next")
    public byte next;

    public boolean hasNext() {
        // Only the value 1 means another page exists; 0 or any other value means this is the last
        // page.
        return next == 1;
    }

    public int size() {
        return isEmpty() ? 0 : mList.size();
    }

    public boolean isEmpty() {
        return mList == null || mList.isEmpty();
    }
}
