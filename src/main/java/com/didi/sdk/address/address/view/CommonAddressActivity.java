/*
 * Shows the user's saved home and company addresses and lets each be set or removed.
 * CommonAddressPresenter loads the addresses and hands them back through updateCommonAddress,
 * showContentView and showEmptyView. Tapping a row opens the address picker with a copy of the
 * launch parameters, and a RESULT_OK return fetches the list again. A delete button asks the
 * presenter to remove an address by its name. The launch intent must carry an AddressParam under
 * "ExtraAddressParam", or the screen closes at once.
 */
package com.didi.sdk.address.address.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.didi.sdk.address.AddressBaseActivity;
import com.didi.sdk.address.AddressException;
import com.didi.sdk.address.DidiAddressApiFactory;
import com.didi.sdk.address.DidiAddressTheme;
import com.didi.sdk.address.R;
import com.didi.sdk.address.address.AddressParam;
import com.didi.sdk.address.address.entity.CommonAddress;
import com.didi.sdk.address.address.presenter.CommonAddressPresenter;
import com.didi.sdk.address.address.presenter.ICommonAddressPresenter;

import java.util.ArrayList;

/**
 * The user's home and company addresses: a row is tapped to set it through the address picker, and its delete
 * button removes it.
 */
public class CommonAddressActivity extends AddressBaseActivity implements ICommonAddressView {

    /**
     * Request codes for the picker launched from each row; onActivityResult reloads on RESULT_OK
     * whichever of them returns.
     */
    public final static int REQUEST_HOME_ADDRESS = 10;
    public final static int REQUEST_COMPANY_ADDRESS = 11;

    private AddressParam mAddressParam = null;
    private ICommonAddressPresenter mPresenter = null;
    /**
     * The entries matched by name in the last update, or null; they decide what each row shows and
     * which name a delete sends.
     */
    private CommonAddress mHomeAddress = null;
    private CommonAddress mCompanyAddress = null;
    private TextView mHomeText = null;
    private TextView mCompanyText = null;
    private View mHomeDelete = null;
    private View mCompanyDelete = null;
    private View mEmptyText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_address_activity_common_address);
        mAddressParam = (AddressParam) getIntent().getSerializableExtra("ExtraAddressParam");
        // Without parameters there is nothing to load or pass to the picker, so the screen closes
        // before any view is wired.
        if (mAddressParam == null) {
            super.finish();
            return;
        }
        DidiAddressTheme theme = (DidiAddressTheme) getIntent().getSerializableExtra("extraTheme");
        // The theme is optional; without it the layout keeps its own background.
        if (theme != null) {
            findViewById(R.id.layout_common_content).setBackgroundColor(theme.defaultBackgroundColor);
        }
        mHomeText = findViewById(R.id.text_home);
        mCompanyText = findViewById(R.id.text_company);
        mHomeDelete = findViewById(R.id.button_delete_home);
        mCompanyDelete = findViewById(R.id.button_delete_company);
        mEmptyText = findViewById(R.id.text_empty);
        mHomeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAddress(3, REQUEST_HOME_ADDRESS);
            }
        });
        mCompanyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAddress(4, REQUEST_COMPANY_ADDRESS);
            }
        });
        // The delete buttons are visible only while updateCommonAddress has set the matching
        // address, so the field is not null when tapped.
        mHomeDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.deleteCommonAdderss(mAddressParam, mHomeAddress.name);
            }
        });
        mCompanyDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.deleteCommonAdderss(mAddressParam, mCompanyAddress.name);
            }
        });
        // Built after the listeners, but clicks can only arrive once onCreate returns, so the
        // listeners find it set.
        mPresenter = new CommonAddressPresenter(this, this);
        loadContentView(savedInstanceState);
    }

    @Override
    public void loadContentView(Bundle data) {
        // The cached addresses show at once; the server's replace them when they come.
        mPresenter.getCommonAdderssCache(mAddressParam);
        mPresenter.getCommonAdderss(mAddressParam);
    }

    /**
     * The picker saves the address it is opened for (type 3 home, 4 company) before it returns.
     */
    private void selectAddress(int addressType, int requestCode) {
        // A clone, so the type set for this launch does not leak into the parameters that later
        // reloads send.
        AddressParam param = mAddressParam.clone();
        param.addressType = addressType;
        try {
            DidiAddressApiFactory.createDidiAddress(this).selectAddress(this, param, requestCode, false);
        } catch (AddressException e) {
            // A failure to open the picker only shows a toast; nothing is reloaded.
            showToastError(e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            mPresenter.getCommonAdderss(mAddressParam);
        }
    }

    @Override
    public void showContentView() {
        mEmptyText.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        mEmptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateCommonAddress(ArrayList<CommonAddress> commonAddresses) {
        // Both are reset first, so an address missing from the new list clears its row instead of
        // keeping the old value.
        mHomeAddress = null;
        mCompanyAddress = null;
        if (commonAddresses != null) {
            for (CommonAddress commonAddress : commonAddresses) {
                // Entries match by name against the home and company string resources. Null
                // entries and other names are skipped, and a later duplicate replaces an earlier
                // one.
                if (commonAddress != null && getString(R.string.one_address_home_param).equals(commonAddress.name)) {
                    mHomeAddress = commonAddress;
                } else if (commonAddress != null
                        && getString(R.string.one_address_company_param).equals(commonAddress.name)) {
                    mCompanyAddress = commonAddress;
                }
            }
        }
        show(mHomeText, mHomeDelete, R.string.one_address_home, R.string.one_address_hint_home, mHomeAddress);
        show(mCompanyText, mCompanyDelete, R.string.one_address_company, R.string.one_address_hint_company,
                mCompanyAddress);
    }

    private void show(TextView text, View delete, int label, int hint, CommonAddress address) {
        // The row reads label, two spaces, then the address's displayName, or the hint when unset;
        // with no address the delete button is hidden as well.
        text.setText(getString(label) + "  " + (address == null ? getString(hint) : address.displayName));
        delete.setVisibility(address == null ? View.GONE : View.VISIBLE);
    }
}
