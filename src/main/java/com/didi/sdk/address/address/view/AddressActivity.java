/*
 * Runs an address picker screen: it reads an AddressParam and an optional theme from the launching
 * intent, builds a header with address and city search boxes, and shows a list, a progress layout,
 * an error/empty view and a city-list fragment in turn. The AddressPresenter fetches data and
 * calls back through the IAddressView methods here to switch which of these views is visible and
 * to fill the list and the home/company header. Picking an address goes through setResultBack,
 * which uploads it, wraps it in an AddressResult under "ExtraAddressResult" and finishes. Empty
 * home or company slots start a nested picker with the request codes below, and onActivityResult
 * stores what it returns. mAddressParam is shared, mutable state: token, targetAddress,
 * queryMessage and isCrossCity are changed in place as the user acts.
 */
package com.didi.sdk.address.address.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.didi.one.login.LoginFacade;
import com.didi.one.login.store.LoginListeners;
import com.didi.sdk.address.AddressBaseActivity;
import com.didi.sdk.address.AddressException;
import com.didi.sdk.address.DidiAddressApiFactory;
import com.didi.sdk.address.DidiAddressTheme;
import com.didi.sdk.address.R;
import com.didi.sdk.address.address.AddressParam;
import com.didi.sdk.address.address.AddressResult;
import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.address.address.entity.CommonAddress;
import com.didi.sdk.address.address.presenter.AddressPresenter;
import com.didi.sdk.address.address.presenter.IAddressPresenter;
import com.didi.sdk.address.address.track.AddressTrack;
import com.didi.sdk.address.address.widget.AddressHeaderView;
import com.didi.sdk.address.address.widget.CommonAddressView;
import com.didi.sdk.address.address.widget.EditTextErasable;
import com.didi.sdk.address.city.entity.City;
import com.didi.sdk.address.city.view.CityFragment;
import com.didi.sdk.address.util.CityUtil;
import com.didi.sdk.address.util.LogUtils;
import com.didi.sdk.address.widget.EmptyView;
import com.didi.sdk.fastframe.util.CollectionUtil;
import com.didi.sdk.log.Logger;

import java.util.ArrayList;

public class AddressActivity extends AddressBaseActivity implements IAddressView {

    /**
     * Request codes for the nested picker that fills an empty home or company slot;
     * onActivityResult uses them to decide which header slot receives the returned address.
     */
    public final static int REQUEST_HOME_ADDRESS = 10;
    public final static int REQUEST_COMPANY_ADDRESS = 11;

    private AddressHeaderView mAddressHeaderView = null;
    private ViewGroup         mContentLayout     = null;
    private ListView          mContentListView   = null;
    /**
     * Replaced by a fresh adapter on every updateContentView call, so this field always points at
     * the adapter currently set on the list.
     */
    private AddressAdapter    mContentListAdapter = null;
    private ViewGroup         mCommonAddressLayout = null;
    private CommonAddressView mHeaderCommonAddressView = null;

    private ViewGroup         mProgressLayout    = null;
    private EmptyView         mErrorEmptyView    = null;
    private ViewGroup         mCityLayout        = null;
    private CityFragment      mCityFragment      = null;

    private DidiAddressTheme mTheme = null;

    private AddressParam             mAddressParam   = null;
    /**
     * The last list and home/company values the presenter delivered, cached so loadData(false,
     * ...) can redraw the screen without asking the presenter again.
     */
    private ArrayList<Address>       mAddresses      = null;
    private CommonAddress            mHomeAddress    = null;
    private CommonAddress            mCompanyAddress = null;
    private IAddressPresenter        mAddressPresenter = null;

    /**
     * True while the header is in city-search mode; hideCityContent returns early while it is set,
     * so the show*View methods cannot hide the city list under the user.
     */
    private boolean isShowCityNow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_address_activity_address);
        setToolbarVisibility(View.GONE);

        // Despite its name this holds the launching Intent, not a Bundle.
        Intent bundle = getIntent();
        if (bundle != null) {
            mAddressParam = (AddressParam) bundle.getSerializableExtra("ExtraAddressParam");
            // Identity check: when current and target are the same object, the target is cloned so
            // later edits to targetAddress (city name, id, coordinates in setCurrentCity) do not
            // change currentAddress as well.
            if (mAddressParam != null && mAddressParam.currentAddress != null
                    && mAddressParam.currentAddress == mAddressParam.targetAddress) {
                mAddressParam.targetAddress = mAddressParam.currentAddress.clone();
            }
            mTheme = (DidiAddressTheme)bundle.getSerializableExtra("extraTheme");
        }

        // Nothing can be loaded without a param. super.finish is used, so the overridden finish
        // and its exit animation are skipped here.
        if (mAddressParam == null) {
            super.finish();
            Logger.t("mAddressParam is null , finish the activity and return");
            return;
        }

        mAddressPresenter = new AddressPresenter(this, this);
        mAddressHeaderView = findViewById(R.id.header_view_title);
        mAddressHeaderView.setSearchAddressEditText(mAddressParam.queryMessage);
        mAddressHeaderView.setSearchAddressEditHint(mAddressParam.getAddressTypeDescribe(this));
        mAddressHeaderView.setSearchAddressEditClearListener(new EditTextErasable.ClearListener() {
            @Override
            public void onClear() {
                AddressTrack.trackAddressClear(mAddressParam);
            }
        });
        // The city label is only set when a target exists; otherwise the header keeps its default.
        if (mAddressParam.targetAddress != null)
            mAddressHeaderView.setCity(CityUtil.getDisplayCityName(this, mAddressParam.targetAddress.cityName));
        mAddressHeaderView.setSelectCityEnable(mAddressParam.canSelectCity);
        mAddressHeaderView.addSearchAddressTextWatcher(mSearchAddressTextWatcher);
        mAddressHeaderView.setOnSearchAddressEditActionListener(mSearchAddressEditorActionListener);
        mAddressHeaderView.addSearchCityTextWatcher(mSearchCityTextWatcher);
        mAddressHeaderView.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressTrack.trackCancelClick(mAddressParam, mAddressHeaderView.getSearchAddressEditText());
                finish();
            }
        });
        // Each callback sets isShowCityNow before acting, because hideCityContent does nothing
        // while the flag is still true.
        mAddressHeaderView.setChangeModeListener(new AddressHeaderView.OnChangeModeListener() {
            @Override
            public void onSearchAddress() {
                isShowCityNow = false;
                hideCityContent();
            }

            @Override
            public void onSearchCity() {
                isShowCityNow = true;
                showCityContent();
            }
        });

        mAddressHeaderView.setCityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressTrack.trackCityClick(mAddressParam, mAddressHeaderView.getSearchAddressEditText());
            }
        });

        mContentLayout = findViewById(R.id.layout_content);
        if (mTheme != null)
            mContentLayout.setBackgroundColor(mTheme.defaultBackgroundColor);

        mContentListView = findViewById(R.id.list_content);
        // Inflated with the list as parent for layout params but not attached, since addHeaderView
        // attaches it below.
        ViewGroup headerViewLayout = (ViewGroup)
                LayoutInflater.from(this).inflate(R.layout.one_address_address_list_header_view, mContentListView, false);
        mCommonAddressLayout = headerViewLayout.findViewById(R.id.layout_common_address_header);
        mHeaderCommonAddressView = headerViewLayout.findViewById(R.id.common_address_header);

        mHeaderCommonAddressView.setHomeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is needed only when the param carries no token and there is no live login
                // session; toLogin fills the token on success, but the user must tap again
                // afterwards.
                if (TextUtils.isEmpty(mAddressParam.token) && !LoginFacade.isLoginNow()) {
                    toLogin();

                    return;
                }

                // A saved home is returned at once with result type 2. Otherwise a cloned param
                // with addressType 3 starts a nested picker, so this screen's own param stays
                // unchanged; a failure to start is only printed.
                if (mHeaderCommonAddressView.hasHomeAddress()) {
                    CommonAddress commonAddress = mHeaderCommonAddressView.getHomeAddress();
                    if (commonAddress != null)
                        AddressTrack.trackHomeClick(mAddressParam, commonAddress.displayName);
                    setResultBack(2, new Address(commonAddress));
                } else {
                    AddressParam param = mAddressParam.clone();
                    param.addressType = 3;
                    try {
                        DidiAddressApiFactory.createDidiAddress(AddressActivity.this).
                                selectAddress(AddressActivity.this, param, REQUEST_HOME_ADDRESS, false);
                    } catch (AddressException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mHeaderCommonAddressView.setCompanyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mAddressParam.token) && !LoginFacade.isLoginNow()) {
                    toLogin();

                    return;
                }

                if (mHeaderCommonAddressView.hasCompanyAddress()) {
                    CommonAddress commonAddress = mHeaderCommonAddressView.getCompanyAddress();
                    if (commonAddress != null)
                        AddressTrack.trackCompanyClick(mAddressParam, commonAddress.displayName);
                    // Company mirrors home: type 3 is returned when a saved address exists,
                    // otherwise a nested picker runs with addressType 4 and
                    // REQUEST_COMPANY_ADDRESS.
                    setResultBack(3, new Address
                            (mHeaderCommonAddressView.getCompanyAddress()));
                } else {
                    AddressParam param = mAddressParam.clone();
                    param.addressType = 4;

                    try {
                        DidiAddressApiFactory.createDidiAddress(AddressActivity.this).
                                selectAddress(AddressActivity.this, param, REQUEST_COMPANY_ADDRESS, false);
                    } catch (AddressException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The home/company header starts hidden until the presenter calls
        // setCommonAddressViewShow(true).
        setCommonAddressViewShow(false);
        // The header is added before setAdapter because older platform versions reject headers
        // added once an adapter is set.
        mContentListView.addHeaderView(headerViewLayout);
        mContentListAdapter = new AddressAdapter();
        mContentListAdapter.setOnItemSelectedListener(mOnItemClickListener);
        mContentListView.setAdapter(mContentListAdapter);

        mProgressLayout = findViewById(R.id.layout_progress);

        mErrorEmptyView = findViewById(R.id.empty_view_error);
        mErrorEmptyView.setEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reruns a fresh load with whatever text is currently in the address search
                // box.
                loadData(true, mAddressHeaderView.getSearchAddressEditText(), false);
            }
        });
        mErrorEmptyView.setSelectAddressListener(new EmptyView.OnSelectAddressListener() {
            @Override
            public void onSelect(Address address) {
                // An address picked straight from the error view is returned as type 1, the same
                // as a list item.
                setResultBack(1, address);
            }
        });

        mCityLayout = findViewById(R.id.layout_city_list);
        mCityFragment = new CityFragment();
        mCityFragment.setProductId(mAddressParam.productid);
        mCityFragment.setFirstClassCity(mAddressParam.showAllCity);
        mCityFragment.setGatherHotCity(false);
        // The fragment starts on the current address's city when there is one.
        if (mAddressParam.currentAddress != null)
            mCityFragment.setCity(mAddressParam.currentAddress.getCity());
        mCityFragment.setCitySelectedListener(new CityFragment.OnCitySelectedListener() {
            @Override
            public void onCitySelected(City city) {
                AddressTrack.trackSelectCity(mAddressParam, city, mAddressHeaderView.getSearchAddressEditText(),
                        mAddressHeaderView.getSearchCityEditText());
                LogUtils.d("TAG_ADDRESS", "city:%s, search address:%s, search city:%s",
                        city, mAddressHeaderView.getSearchAddressEditText(), mAddressHeaderView.getSearchCityEditText());

                // A null city skips the reload, but focus still goes back to the address search
                // box.
                if (city != null) {
                    setCurrentCity(city);
                    loadData(true, mAddressHeaderView.getSearchAddressEditText(), false);
                }
                mAddressHeaderView.searchAddressEditRequestFocus();
            }
        });

        loadContentView(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result that carries data is used. The returned address is relabelled
        // with the localized home or company name before it is stored in its slot.
        if (data != null && RESULT_OK == resultCode) {
            AddressResult addressResult = (AddressResult)data.getSerializableExtra("ExtraAddressResult");
            if (REQUEST_COMPANY_ADDRESS == requestCode) {
                CommonAddress address = new CommonAddress(addressResult.address);
                address.name = getString(R.string.one_address_company);
                updateCompanyAddress(address);
            } else if (REQUEST_HOME_ADDRESS == requestCode) {
                CommonAddress address = new CommonAddress(addressResult.address);
                address.name = getString(R.string.one_address_home);
                updateHomeAddress(address);
            }
        }
    }

    @Override
    public void loadContentView(Bundle data) {
        // A fresh start (no saved state) queries the presenter with the initial queryMessage; a
        // restored start takes the cached redraw path instead. queryMessage is cleared so any
        // later call to loadContentView does not repeat the initial query.
        loadData(data == null, mAddressParam.queryMessage, false);
        mAddressParam.queryMessage = null;
    }

    /**
     * For a new load the key is trimmed first, so "  " becomes "" and takes the empty path. An
     * empty key fetches the POI list when isGetPoi is set, or else the recommended list, plus the
     * common addresses in both cases. A non-empty key asks for suggestions and passes isFromEditor
     * along. When isNewLoad is false, only the cached list, home and company values are redrawn.
     */
    private void loadData(boolean isNewLoad, String searchKey, boolean isFromEditor) {
        if (isNewLoad) {
            if (searchKey != null)
                searchKey = searchKey.trim();

            if (TextUtils.isEmpty(searchKey)) {
                if (mAddressParam.isGetPoi()) {
                    mAddressPresenter.getPoiList(mAddressParam);
                    mAddressPresenter.getCommonAddress(mAddressParam);
                } else {
                    mAddressPresenter.getRecommendPoiList(mAddressParam);
                    mAddressPresenter.getCommonAddress(mAddressParam);
                }
            } else {
                mAddressPresenter.getSuggestPoiList(mAddressParam, searchKey, isFromEditor);
            }
        } else {
            updateContentView(mAddresses);
            updateHomeAddress(mHomeAddress);
            updateCompanyAddress(mCompanyAddress);
        }
    }

    @Override
    public void updateContentView(ArrayList<Address> addresses) {
        // The list is cached for a later redraw, and a new adapter is set each time instead of
        // updating the old one.
        mAddresses = addresses;
        showContentView();

        mContentListAdapter = new AddressAdapter();
        mContentListAdapter.setOnItemSelectedListener(mOnItemClickListener);
        mContentListView.setAdapter(mContentListAdapter);

        mContentListAdapter.updateAddress(addresses);

        // One-time switch: for address types 1 and 2, when the param is cross-city and city
        // selection is allowed, isCrossCity is cleared first, so only the first result flips the
        // header into city-search mode.
        if (mAddressParam != null && (mAddressParam.addressType == 1 ||
                mAddressParam.addressType == 2) &&
                mAddressParam.isCrossCity && mAddressParam.canSelectCity) {
            mAddressParam.isCrossCity = false;
            mAddressHeaderView.setSearchCity();
        }
    }

    @Override
    public void showContentView() {
        mProgressLayout.setVisibility(View.GONE);
        mErrorEmptyView.setVisibility(View.GONE);
        hideCityContent();
        mContentListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCommonAddressViewShow(boolean isShow) {
        // hideHomeCompany overrides any request to show the home/company header.
        if (mAddressParam != null)
            isShow = isShow && !mAddressParam.hideHomeCompany;
        mCommonAddressLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateHomeAddress(CommonAddress commonAddress) {
        mHomeAddress = commonAddress;

        // Also reachable from onActivityResult, so the view is null-checked before use; the value
        // is cached either way.
        if (mHeaderCommonAddressView != null) {
            mHeaderCommonAddressView.setHome(commonAddress);
        }
    }

    @Override
    public void updateCompanyAddress(CommonAddress commonAddress) {
        mCompanyAddress = commonAddress;

        if (mHeaderCommonAddressView != null) {
            mHeaderCommonAddressView.setCompany(commonAddress);
        }
    }

    @Override
    public void showCityContent() {
        // For home/company types (3 or 4), the fragment gets product id -1, gathers hot cities and
        // has its city list cleared. Otherwise it uses the param's product id, and a city list is
        // passed only when non-empty, so an empty list leaves the fragment's earlier cities in
        // place.
        mCityLayout.setVisibility(View.VISIBLE);

        boolean gatherHotCity = false;
        if (mAddressParam != null && (mAddressParam.addressType == 3 ||
                mAddressParam.addressType == 4)) {
            mCityFragment.setProductId(-1);
            gatherHotCity = true;

            mCityFragment.setGatherHotCity(gatherHotCity);
            mCityFragment.setCities(null);
        } else {
            mCityFragment.setProductId(mAddressParam.productid);
            mCityFragment.setGatherHotCity(gatherHotCity);

            if (!CollectionUtil.isEmpty(mAddressParam.getCities())) {
                mCityFragment.setCities(mAddressParam.getCities());
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the replace go through even after state has been saved; the
        // isDestroyed check avoids a transaction on a torn-down manager.
        if (!fragmentManager.isDestroyed() && mCityFragment != null) {
            fragmentManager.beginTransaction().
                    replace(R.id.layout_city_list, mCityFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void hideCityContent() {
        if (isShowCityNow)
            return;

        mCityLayout.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView(String message) {
        // Each show*View method hides the other content views before showing its own; the error
        // variant also raises a toast with the message.
        mProgressLayout.setVisibility(View.GONE);
        mContentListView.setVisibility(View.GONE);
        hideCityContent();
        mErrorEmptyView.setVisibility(View.VISIBLE);
        mErrorEmptyView.showEmpty();
        showToastError(message);
    }

    @Override
    public void showNoSearchView() {
        mProgressLayout.setVisibility(View.GONE);
        mContentListView.setVisibility(View.GONE);
        hideCityContent();
        mErrorEmptyView.setVisibility(View.VISIBLE);
        mErrorEmptyView.showNoSearch();
    }

    @Override
    public void showStartErrorView(ArrayList<Address> addressState) {
        mProgressLayout.setVisibility(View.GONE);
        mContentListView.setVisibility(View.GONE);
        hideCityContent();
        mErrorEmptyView.setVisibility(View.VISIBLE);
        // The start-point error list is given the current address as well; the end-point variant
        // below gets only the items.
        mErrorEmptyView.setStartItems(addressState, mAddressParam.currentAddress);
    }

    @Override
    public void showEndErrorView(ArrayList<Address> addressState) {
        mProgressLayout.setVisibility(View.GONE);
        mContentListView.setVisibility(View.GONE);
        hideCityContent();
        mErrorEmptyView.setVisibility(View.VISIBLE);
        mErrorEmptyView.setEndItems(addressState);
    }

    @Override
    public void showProgressView() {
        mErrorEmptyView.setVisibility(View.GONE);
        mContentListView.setVisibility(View.GONE);
        hideCityContent();
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setResultBack(int addressType, Address address) {
        // A returned address with no city inherits the target's city. uploadPoi runs before
        // displayName is replaced by fullName, so the upload sees the address as it was picked.
        // Result types used here are 1 for list or error-view picks, 2 for home and 3 for company.
        if (address != null && TextUtils.isEmpty(address.cityName) && mAddressParam.targetAddress != null) {
            address.cityName = mAddressParam.targetAddress.cityName;
        }
        LogUtils.d("TAG_ADDRESS", "addressType:%d, address:%s", addressType, address);

        mAddressPresenter.uploadPoi(mAddressParam, address);
        Intent data = new Intent();
        AddressResult result = new AddressResult();
        result.type = addressType;
        result.address = address;

        if (address != null && !TextUtils.isEmpty(address.fullName)) {
            address.displayName = address.fullName;
        }

        data.putExtra("ExtraAddressResult", result);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void toLogin() {
        // The current coordinates go to the login screen as strings under key_lat and key_lng when
        // a current address exists.
        Bundle bundle = new Bundle();
        if (mAddressParam.currentAddress != null) {
            bundle.putString("key_lat", String.valueOf(mAddressParam.currentAddress.latitude));
            bundle.putString("key_lng", String.valueOf(mAddressParam.currentAddress.longitude));
        }

        // A one-shot listener that removes itself on success or failure. On success it copies
        // token, uid and phone into the param, so the next home/company tap passes the login
        // check.
        LoginFacade.addLoginListener(new LoginListeners.LoginListener() {
            @Override
            public void onSucc() {
                LoginFacade.removeLoginListener(this);

                if (mAddressParam != null) {
                    mAddressParam.token = LoginFacade.getToken();
                    mAddressParam.uid = LoginFacade.getUid();
                    mAddressParam.phoneNumber = LoginFacade.getPhone();
                }
            }

            @Override
            public void onFail() {
                LoginFacade.removeLoginListener(this);
            }
        });
        LoginFacade.go2LoginActivity(this, getPackageName(), bundle);
    }

    @Override
    public void setCurrentCity(City city) {
        if (city != null) {
            // The target is created if missing and takes the display form of the city name and the
            // city id. When it is then the same city as the current address, the current
            // coordinates are copied so the target has a position inside that city.
            if (mAddressParam.targetAddress == null) {
                mAddressParam.targetAddress = new Address();
            }
            mAddressParam.targetAddress.cityName = CityUtil.getDisplayCityName(this, city.name);
            mAddressParam.targetAddress.cityId = city.cityId;

            if (mAddressParam.targetAddress.isSameCity(mAddressParam.currentAddress)) {
                mAddressParam.targetAddress.setLatitude(mAddressParam.currentAddress.getLatitude());
                mAddressParam.targetAddress.setLongitude(mAddressParam.currentAddress.getLongitude());
            }
        }
        mAddressHeaderView.setCity(mAddressParam.targetAddress.cityName);
    }

    /**
     * List picks are tracked with their group and child positions before being handled.
     */
    private AddressAdapter.OnItemSelectedListener mOnItemClickListener = new AddressAdapter.OnItemSelectedListener() {
        @Override
        public void onItemSelected(Address address, int groupPosition, int childPosition) {
            LogUtils.d("TAG_ADDRESS", "address:%s, position:%d, subPosition:%d", address, groupPosition, childPosition);
            AddressTrack.trackAddressClick(mAddressParam, address, mAddressHeaderView.getSearchAddressEditText(),
                    String.valueOf(groupPosition), String.valueOf(childPosition));

            // Home (3) and company (4) selection saves the common address instead of returning it
            if (mAddressParam.addressType == 3 ||
                    mAddressParam.addressType == 4) {

                // The presenter stores the address here; nothing is returned to the caller at this
                // point.
                mAddressPresenter.setCommonAddress(mAddressParam, address);
            } else {
                setResultBack(1, address);
            }
        }
    };

    private TextWatcher mSearchAddressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit starts a new load at once; a null Editable becomes "", which takes the
            // empty-key path.
            loadData(true, editable == null ? "" : editable.toString(), false);
        }
    };

    private android.widget.TextView.OnEditorActionListener mSearchAddressEditorActionListener =
                                                new android.widget.TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // The keyboard search action reloads with isFromEditor set and hides the input window.
            // Returning false lets the default handling of the action still run.
            if (i == EditorInfo.IME_ACTION_SEARCH && mAddressHeaderView != null) {
                loadData(true, mAddressHeaderView.getSearchAddressEditText(), true);
                mAddressHeaderView.hideSearchAddressEditInputWindow();
            }
            return false;
        }
    };

    private TextWatcher mSearchCityTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every keystroke is tracked, but the list is filtered only once the fragment has been
            // added, which happens after showCityContent commits it.
            String searchKey = editable.toString();
            AddressTrack.trackQueryCity(mAddressParam, mAddressHeaderView.getSearchAddressEditText(), searchKey);

            if (mCityFragment != null && mCityFragment.isAdded()) {
                mCityFragment.filterView(searchKey);
            }
        }
    };

    @Override
    public void finish() {
        // Passing 0 means no enter animation for the screen underneath, while this one leaves with
        // one_address_bottom_out; this runs for every finish call made through this class,
        // including setResultBack and cancel.
        super.finish();

        overridePendingTransition(0, R.anim.one_address_bottom_out);
    }
}
