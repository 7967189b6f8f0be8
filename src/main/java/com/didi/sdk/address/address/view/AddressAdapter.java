/*
 * Backs a list of places with its own list of addresses. updateAddress replaces the whole list and
 * refreshes. getView fills a recycled or new row with the display name and address, then binds a
 * click that passes that row's address to the listener.
 */
package com.didi.sdk.address.address.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.didi.sdk.address.R;
import com.didi.sdk.address.address.entity.Address;

import java.util.ArrayList;

/**
 * The picker's list of places: name and address per row; a tapped row goes to the listener.
 */
public class AddressAdapter extends BaseAdapter {

    /**
     * Holds its own list, so later changes to the caller's list do not show until updateAddress is
     * called again.
     */
    private final ArrayList<Address> mAddresses = new ArrayList<>();
    private OnItemSelectedListener mListener = null;

    public interface OnItemSelectedListener {
        void onItemSelected(Address address, int groupPosition, int childPosition);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Passing null clears the list.
     */
    public void updateAddress(ArrayList<Address> addresses) {
        mAddresses.clear();
        if (addresses != null) {
            mAddresses.addAll(addresses);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAddresses.size();
    }

    @Override
    public Address getItem(int position) {
        return mAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not stay with an address across updates.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the texts and the click listener are set again
        // below, so nothing is left from the row's earlier position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.one_address_item_address, parent, false);
        final Address address = mAddresses.get(position);
        ((TextView) view.findViewById(R.id.text_address_name)).setText(address.getDisplayName());
        ((TextView) view.findViewById(R.id.text_address_detail)).setText(address.getAddress());
        // A new listener per bind captures this row's address and position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows were bound still
                // gets the clicks.
                if (mListener != null) {
                    // The position goes as groupPosition, and childPosition is always 0 in this
                    // flat list.
                    mListener.onItemSelected(address, position, 0);
                }
            }
        });
        return view;
    }
}
