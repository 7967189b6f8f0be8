// Stand-in for the maker's address SDK: what the picker shows in place of a list: a failure (tap to retry), no
// match for the query, or the places picked before (a departure list starts with the current location).
package com.didi.sdk.address.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.sdk.address.R;
import com.didi.sdk.address.address.entity.Address;

import java.util.ArrayList;

public class EmptyView extends LinearLayout {
    private final TextView mMessage;
    private View.OnClickListener mEmptyClickListener;
    private OnSelectAddressListener mSelectAddressListener;

    public interface OnSelectAddressListener {
        void onSelect(Address address);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMessage = new TextView(context);
        mMessage.setPadding(32, 32, 32, 32);
        addView(mMessage);
    }

    public void setEmptyClickListener(View.OnClickListener listener) {
        mEmptyClickListener = listener;
    }

    public void setSelectAddressListener(OnSelectAddressListener listener) {
        mSelectAddressListener = listener;
    }

    public void showEmpty() {
        showMessage(R.string.one_address_empty_retry);
        mMessage.setOnClickListener(mEmptyClickListener);
    }

    public void showNoSearch() {
        showMessage(R.string.one_address_empty_no_search);
    }

    public void setStartItems(ArrayList<Address> addresses, Address current) {
        ArrayList<Address> items = new ArrayList<>();
        if (current != null) {
            items.add(current);
        }
        if (addresses != null) {
            items.addAll(addresses);
        }
        setEndItems(items);
    }

    public void setEndItems(ArrayList<Address> addresses) {
        showMessage(R.string.one_address_empty_history);
        if (addresses == null) {
            return;
        }
        for (final Address address : addresses) {
            TextView item = new TextView(getContext());
            item.setPadding(32, 24, 32, 24);
            item.setText(address.getDisplayName());
            item.setOnClickListener(v -> {
                if (mSelectAddressListener != null) {
                    mSelectAddressListener.onSelect(address);
                }
            });
            addView(item);
        }
    }

    private void showMessage(int text) {
        removeViews(1, getChildCount() - 1);
        mMessage.setText(text);
        mMessage.setOnClickListener(null);
    }
}
