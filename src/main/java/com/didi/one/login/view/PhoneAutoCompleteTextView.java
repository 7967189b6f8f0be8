/*
 * AutoCompleteTextView for phone input whose adapter suggests a stored number from
 * PhoneUtils.getPhoneQueue. Below a full length the filter keeps stored numbers starting with the
 * input. At full length it keeps numbers that differ from the input in exactly one of the compared
 * characters, recording that index so getView can show it in red through HTML. publishResults then
 * reduces the adapter contents to the first match only.
 */
package com.didi.one.login.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.didi.one.login.globalization.ECountryCode;
import com.didi.one.login.util.PhoneUtils;
import com.didi.sdk.address.R;

import java.util.LinkedList;
import java.util.List;

public class PhoneAutoCompleteTextView extends AutoCompleteTextView {
    public static final String TAG = "PhoneAutoCompleteText";

    static class ViewHolder {
        TextView mTextVew;
    }

    /**
     * Refers to this view itself; getView reads its layout params to size each suggestion row.
     */
    private AutoCompleteTextView mPhoneEditTxt;

    public PhoneAutoCompleteTextView(Context context) {
        super(context);
        initView();
    }

    public PhoneAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhoneAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        mPhoneEditTxt = this;
    }

    class MyArrayAdapter extends ArrayAdapter<String> implements Filterable {
        /**
         * Written by performFiltering and read by getView: isChecking says the exact-length mode
         * ran, and mIdxs.get(p) is the differing character index of the p-th match.
         */
        private boolean isChecking;
        private LinkedList<Integer> mIdxs = new LinkedList<Integer>();

        public MyArrayAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("MyArrayAdapter", "getView");
            Log.d("MyArrayAdapter", "position：" + position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.one_login_layout_v_autov, null);
                holder = new ViewHolder();
                holder.mTextVew = (TextView) convertView.findViewById(R.id.phone_history);
                if (holder.mTextVew != null) {
                    ViewGroup.LayoutParams params = holder.mTextVew.getLayoutParams();
                    if (params != null) {
                        Log.d(TAG, "before, height: " + params.height + "width: " + params.width);
                        // Rows copy the height and width from this field's layout params,
                        // including MATCH_PARENT or WRAP_CONTENT when those are set.
                        params.height = mPhoneEditTxt.getLayoutParams().height;
                        params.width = mPhoneEditTxt.getLayoutParams().width;
                        Log.d(TAG, "after, height: " + params.height + "width: " + params.width);
                    }
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String fullPhone = String.valueOf(getItem(position));
            Log.d("MyArrayAdapter", fullPhone);
            // In prefix mode, or for a position with no recorded index, the number is shown as
            // plain text.
            if (isChecking && position < mIdxs.size()) {
                int idx = mIdxs.get(position);
                char charAt = fullPhone.charAt(idx);
                // For fullPhone "12345" and idx 2 this builds "12<font color='red'>3</font>45", so
                // only the differing character is coloured.
                String text = fullPhone.substring(0, idx) + "<font color='red'>" + charAt + "</font>" + fullPhone.substring(idx + 1, fullPhone.length());
                holder.mTextVew.setText(Html.fromHtml(text));
            } else {
                holder.mTextVew.setText(getItem(position));
            }

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    Log.d("MyArrayAdapter", "performFiltering");
                    String inputPhone = String.valueOf(constraint);
                    Log.d("MyArrayAdapter", inputPhone);
                    LinkedList<String> newPhoneQue = new LinkedList<String>();
                    // Length at which input counts as complete: 12 when the country is UAS,
                    // otherwise 13.
                    int maxPhoneCharAtLeast = PhoneUtils.getECountryCode() == ECountryCode.UAS ? 12 : 13;
                    if (inputPhone.length() < maxPhoneCharAtLeast) { //输入不足完整长度时，进行前缀筛选
                        isChecking = false;
                        for (String phone : PhoneUtils.getPhoneQueue()) {
                            if (phone.startsWith(inputPhone)) {
                                newPhoneQue.add(phone);
                            }
                        }
                    } else {//输入达到完整长度时，匹配只差一位的号码
                        isChecking = true;
                        // Cleared only in this branch; in prefix mode isChecking is false, so old
                        // entries are never read.
                        mIdxs.clear();
                        for (String phone : PhoneUtils.getPhoneQueue()) {
                            char[] s1 = inputPhone.toCharArray();
                            char[] s2 = phone.toCharArray();
                            int cnt = 0;
                            int idx = -1;
                            int i;
                            // Only the first maxPhoneCharAtLeast characters are compared. One
                            // difference, at index 4, ends with cnt 1, idx 4 and i equal to the
                            // limit, so the number is kept. A second difference breaks early,
                            // leaving i below the limit, and an identical number ends with cnt 0;
                            // neither is kept.
                            for (i = 0; i < maxPhoneCharAtLeast; ++i) {
                                if (s1[i] != s2[i]) {
                                    ++cnt;
                                    idx = i;
                                }
                                if (cnt > 1) {
                                    break;
                                }
                            }
                            if (i == maxPhoneCharAtLeast && cnt == 1) {
                                newPhoneQue.add(phone);
                                mIdxs.add(idx);
                            }
                        }
                    }

                    // count is what publishResults checks to decide between replacing the contents
                    // and invalidating.
                    FilterResults results = new FilterResults();
                    results.values = newPhoneQue;
                    results.count = newPhoneQue.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    Log.d("MyArrayAdapter", "publishResults");
                    if (results != null && results.count > 0) {
                        // Only the first match is kept as the single suggestion; count above zero
                        // guarantees getFirst has an element.
                        LinkedList<String> afterFiltered = (LinkedList<String>) results.values;
                        clear();
                        String[] array = {afterFiltered.getFirst()};
                        addAll(array);
                        notifyDataSetChanged();
                    } else {
                        // With no match the adapter contents are left as they were and only an
                        // invalidation is sent.
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
    }
}
