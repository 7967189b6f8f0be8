/*
 * A compound view that inflates a layout with a home text and a company text and keeps the
 * CommonAddress shown in each. setHome and setCompany store the address and rewrite its text as
 * the label, two spaces, then either the address's displayName or a hint. The has and get methods
 * read back what was last set, so a caller can tell a tap on a filled row from a tap on an empty
 * one. Click listeners go on the two text views, not on this layout.
 */
package com.didi.sdk.address.address.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.sdk.address.R;
import com.didi.sdk.address.address.entity.CommonAddress;

/**
 * The home and company row of the picker: each shows its address, or asks for one when none is set.
 */
public class CommonAddressView extends LinearLayout {

    private final TextView mHomeText;
    private final TextView mCompanyText;
    private CommonAddress mHome = null;
    private CommonAddress mCompany = null;

    public CommonAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.one_address_view_common_address, this);
        mHomeText = findViewById(R.id.text_home);
        mCompanyText = findViewById(R.id.text_company);
        // Starts both rows in their hint state, so the texts are never blank before a caller sets
        // an address.
        setHome(null);
        setCompany(null);
    }

    public void setHomeClickListener(OnClickListener listener) {
        mHomeText.setOnClickListener(listener);
    }

    public void setCompanyClickListener(OnClickListener listener) {
        mCompanyText.setOnClickListener(listener);
    }

    public boolean hasHomeAddress() {
        return mHome != null;
    }

    public CommonAddress getHomeAddress() {
        return mHome;
    }

    public boolean hasCompanyAddress() {
        return mCompany != null;
    }

    public CommonAddress getCompanyAddress() {
        return mCompany;
    }

    public void setHome(CommonAddress home) {
        mHome = home;
        show(mHomeText, R.string.one_address_home, R.string.one_address_hint_home, home);
    }

    public void setCompany(CommonAddress company) {
        mCompany = company;
        show(mCompanyText, R.string.one_address_company, R.string.one_address_hint_company, company);
    }

    private void show(TextView text, int label, int hint, CommonAddress address) {
        text.setText(getContext().getString(label) + "  "
                + (address == null ? getContext().getString(hint) : address.displayName));
    }
}
