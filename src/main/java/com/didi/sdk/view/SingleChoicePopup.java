/*
 * Builds its whole view in code in onCreateDialog: a vertical LinearLayout with a TextView title
 * above a ListView fed by the adapter. Title, adapter and listener are plain fields read only when
 * the dialog is made, so setters must be called before showing, and later calls do not change an
 * existing dialog. A click goes to the listener and then closes the popup. SingleChoiceAdapter
 * shows each SingleChoiceItem's name as a bare TextView.
 */
package com.didi.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.List;

/**
 * A dialog with a title and a list of choices; picking one reports it and closes the dialog.
 */
public class SingleChoicePopup extends DialogFragment {
    private String mTitle;
    private BaseAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setContentAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws IllegalStateException if the fragment is not attached.
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(mTitle);
        root.addView(title);
        ListView list = new ListView(context);
        list.setAdapter(mAdapter);
        // The listener runs before the dismiss, so it still sees the list and the fragment
        // attached.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(parent, view, position, id);
            }
            // Allowing state loss avoids an exception when the click arrives after the activity
            // has saved its state.
            dismissAllowingStateLoss();
        });
        root.addView(list);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(root);
        return dialog;
    }

    /** One choice: the text shown. */
    public static class SingleChoiceItem {
        /**
         * A null name shows as an empty row.
         */
        public String mItemName;
    }

    /** Shows each choice as one line of text. */
    public static class SingleChoiceAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<SingleChoiceItem> mItems;

        public SingleChoiceAdapter(Context context, List<SingleChoiceItem> items) {
            mContext = context;
            mItems = items;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public SingleChoiceItem getItem(int position) {
            // ListView asks only for positions below getCount, so the null list is never indexed
            // here.
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when it is a TextView; otherwise it makes a new one.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            view.setText(getItem(position).mItemName);
            return view;
        }
    }
}
