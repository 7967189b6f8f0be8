/*
 * Drives the address selection screen. It asks the select-address model for nearby POIs,
 * recommendations, query suggestions and saved home and company addresses, and turns each callback
 * into view state. A nearby lookup falls back to the recommendation request on an error code, an
 * empty list or a failure, and recommendation failures fall back again to recommendations cached
 * by city and address type. Search failures fall back to the addresses that uploadPoi recorded.
 * Address types 3 and 4 skip the home and company row, and they are the only types allowed to save
 * a common address.
 */
package com.didi.sdk.address.address.presenter;

import android.content.Context;

import com.didi.sdk.address.R;
import com.didi.sdk.address.address.AddressParam;
import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.address.address.entity.CommonAddress;
import com.didi.sdk.address.address.model.ISelectAddressModel;
import com.didi.sdk.address.address.model.SelectAddressModel;
import com.didi.sdk.address.address.net.entity.Result;
import com.didi.sdk.address.address.net.entity.RpcAddress;
import com.didi.sdk.address.address.net.entity.RpcCommonAddress;
import com.didi.sdk.address.address.net.entity.RpcRecommendAddress;
import com.didi.sdk.address.address.track.AddressTrack;
import com.didi.sdk.address.address.view.IAddressView;
import com.didi.sdk.address.util.NetUtil;
import com.didi.sdk.address.util.TraceUtil;
import com.didi.sdk.fastframe.model.ResultCallback;
import com.didi.sdk.fastframe.presenter.BasePresenter;
import com.didi.sdk.fastframe.util.CollectionUtil;

import java.io.IOException;
import java.util.ArrayList;

public class AddressPresenter extends BasePresenter implements IAddressPresenter {

    private ISelectAddressModel mModel;

    private IAddressView mView;

    /**
     * Obtains the model through BasePresenter.getModel for SelectAddressModel and keeps the view
     * as IAddressView, so the address-specific view methods can be called.
     */
    public AddressPresenter(Context context, IAddressView view) {
        super(context, view);
        mModel = getModel(context, SelectAddressModel.class);
        mView = view;
    }

    /**
     * Shows progress, then requests nearby POIs. Each outcome ends either in content or in a
     * chained getRecommendPoiList call, which shows progress again and handles its own failures.
     */
    @Override
    public void getPoiList(final AddressParam param) {
        mView.showProgressView();
        mModel.getPoiList(param, new ResultCallback<RpcAddress>() {

            @Override
            public void success(RpcAddress result) {
                // A null response, or any errno other than Result.OK, is handled like an empty
                // list and falls through to recommendations.
                if (result != null && result.errno == Result.OK) {
                    ArrayList<Address> addressList = new ArrayList<Address>();
                    if (!CollectionUtil.isEmpty(result.getResult())) {
                        addressList.addAll(result.getResult());
                    }
                    // Sub-POI and cross entries are added only when the main result list is
                    // non-empty, and each is flagged as a suggested departure before it is
                    // inserted.
                    if (!CollectionUtil.isEmpty(addressList)) {
                        if (!CollectionUtil.isEmpty(result.getCrossList())) {
                            for (Address address : result.getCrossList()) {
                                address.setSuggestDeparture(true);
                            }
                            addressList.addAll(0, result.getCrossList());
                        }
                        if (!CollectionUtil.isEmpty(result.getSubPoiList())) {
                            for (Address address : result.getSubPoiList()) {
                                address.setSuggestDeparture(true);
                            }
                            // Both lists are inserted at index 0, cross first and sub-POI second,
                            // so the sub-POIs end up on top. With result [A, B], cross [C] and
                            // sub-POI [D], the list becomes [D, C, A, B].
                            addressList.addAll(0, result.getSubPoiList());
                        }
                    }
                    if (CollectionUtil.isEmpty(addressList)) {
                        getRecommendPoiList(param);
                    } else {
                        mView.showContentView();
                        mView.updateContentView(addressList);
                        // For address types other than 3 and 4, the home and company row is
                        // refreshed from the cached common addresses for param.uid, with no
                        // network request.
                        if (param.addressType != 3 && param.addressType != 4) {
                            RpcCommonAddress rpcCommonAddress = mModel.getCommonAddressCache(param.uid);
                            updateCommonAddress(rpcCommonAddress);
                        }
                    }
                } else {
                    getRecommendPoiList(param);
                }
            }

            @Override
            public void failure(IOException exception) {
                // Falls back to recommendations before tracing; a null exception is traced as an
                // empty string.
                getRecommendPoiList(param);
                String ex = (exception == null ? "" : exception.toString());
                TraceUtil.regoListFail(param.currentAddress, param.targetAddress, param.phoneNumber, ex);
            }
        });
    }

    /**
     * Shows the server's recommendation list and caches it. When the list is empty or the request
     * fails, showFailView tries the cache before it shows an error.
     */
    @Override
    public void getRecommendPoiList(final AddressParam param) {
        mView.showProgressView();
        mModel.getRecommendPoiList(param, new ResultCallback<RpcRecommendAddress>() {

            @Override
            public void success(final RpcRecommendAddress result) {
                final ArrayList<Address> recommendPois = (result == null ? null: result.getResult());
                if (CollectionUtil.isEmpty(recommendPois)) {
                    showFailView(mView.getString(R.string.one_address_error_search));
                } else {
                    mView.showContentView();
                    mView.updateContentView(recommendPois);

                    // The list is cached under the first entry's cityId and the request's address
                    // type. A null first entry skips caching, but the list is still shown.
                    Address poi = recommendPois.get(0);
                    if (poi != null) {
                        mModel.setRecommendPoiCache(poi.cityId, param.addressType, recommendPois);
                    }

                    if (param.addressType != 3 && param.addressType != 4) {
                        RpcCommonAddress rpcCommonAddress = mModel.getCommonAddressCache(param.uid);
                        updateCommonAddress(rpcCommonAddress);
                    }
                }
            }

            @Override
            public void failure(IOException exception) {
                // Network exceptions and other failures get different messages, but both go
                // through showFailView, so a cached list can still take the place of the error.
                if (NetUtil.isNetException(exception)) {
                    showFailView(mView.getString(R.string.one_address_error_net));
                } else {
                    showFailView(mView.getString(R.string.one_address_error_message));
                }
                String ex = (exception == null ? "" : exception.toString());
                TraceUtil.recFail(param.currentAddress, param.phoneNumber, ex);
            }

            // Looks up recommendations stored by setRecommendPoiCache under the target address's
            // cityId and the address type. With no target address, or no cached entries, the error
            // view shows the given message instead.
            private void showFailView(String error) {
                ArrayList<Address> recommendPois = null;
                if (param.targetAddress != null) {
                    recommendPois = mModel.getRecommendPoisCache(param.targetAddress.cityId, param.addressType);
                }
                if (param != null && !CollectionUtil.isEmpty(recommendPois)) {
                    mView.showContentView();
                    mView.updateContentView(recommendPois);
                    if (param.addressType != 3 && param.addressType != 4) {
                        RpcCommonAddress rpcCommonAddress = mModel.getCommonAddressCache(param.uid);
                        updateCommonAddress(rpcCommonAddress);
                    }
                } else {
                    mView.showErrorView(error);
                }

            }
        });
    }

    /**
     * Hides the home and company row while searching. Nothing in this method shows it again;
     * updateCommonAddress or a failed getCommonAddress does.
     */
    @Override
    public void getSuggestPoiList(final AddressParam param, String queryMessage, boolean isCrossCity) {
        mView.showProgressView();
        mView.setCommonAddressViewShow(false);
        // The start time is taken before the request so that success can report the elapsed
        // milliseconds to AddressTrack; failures are traced without a duration.
        final long startTime = System.currentTimeMillis();
        mModel.getSuggestPoiList(param, queryMessage, isCrossCity,  new ResultCallback<RpcAddress>() {

            @Override
            public void success(RpcAddress result) {
                long timeGap = System.currentTimeMillis() - startTime;
                AddressTrack.trackSuggestRequest(param, result, queryMessage, String.valueOf(timeGap));

                // A null response and an empty list both show the no-result view. Unlike
                // getPoiList, this path does not check errno.
                if (result == null || CollectionUtil.isEmpty(result.getResult())) {
                    mView.showNoSearchView();
                } else {
                    mView.showContentView();
                    mView.updateContentView(result.getResult());
                }
            }

            @Override
            public void failure(IOException exception) {
                if (NetUtil.isNetException(exception)) {
                    showFailView(mView.getString(R.string.one_address_error_net));
                } else {
                    showFailView(mView.getString(R.string.one_address_error_message));
                }
                String ex = (exception == null ? "" : exception.toString());
                TraceUtil.sugFail(param.currentAddress, param.phoneNumber, ex);
            }

            // Falls back to the addresses cached by uploadPoi. Address type 1 passes them to
            // showStartErrorView and every other type to showEndErrorView; with no cache, the
            // plain error view is shown.
            private void showFailView(String error) {
                ArrayList<Address> destinationAddresses = mModel.getSelectedAddressesCache();
                if (param != null && !CollectionUtil.isEmpty(destinationAddresses)) {
                    if (param.addressType == 1) {
                        mView.showStartErrorView(destinationAddresses);
                    } else {
                        mView.showEndErrorView(destinationAddresses);
                    }
                } else {
                    mView.showErrorView(error);
                }
            }
        });
    }

    /**
     * Caches every non-null chosen address for the search fallback, and sends it to the server
     * only for address type 2; the upload outcome is ignored either way.
     */
    @Override
    public void uploadPoi(AddressParam param, Address address) {
        if (address != null) {
            mModel.putSelectedAddressCache(address);
        }
        if (param.addressType == 2) {
            mModel.uploadPoi(param, address, new ResultCallback<String>() {

                @Override
                public void success(String result) {
                }

                @Override
                public void failure(IOException exception) {
                }
            });
        }
    }

    /**
     * Shows the cached common addresses at once, then replaces them with the network result. On
     * failure the row is made visible and keeps the cached contents. Types 3 and 4 only hide the
     * row.
     */
    @Override
    public void getCommonAddress(AddressParam param) {
        if (param.addressType == 3 || param.addressType == 4) {
            mView.setCommonAddressViewShow(false);
            return;
        }
        RpcCommonAddress rpcCommonAddress = mModel.getCommonAddressCache(param.uid);
        updateCommonAddress(rpcCommonAddress);

        mModel.getCommonAddress(param, new ResultCallback<RpcCommonAddress>() {

            @Override
            public void success(RpcCommonAddress result) {
                updateCommonAddress(result);
            }

            @Override
            public void failure(IOException exception) {
                mView.setCommonAddressViewShow(true);
            }
        });
    }

    /**
     * Resets home and company to null before filling them, so a null response, a nonzero errno or
     * an empty list clears both slots. Entries match by name against localized resource strings,
     * and a later matching entry overwrites an earlier one.
     */
    private void updateCommonAddress(RpcCommonAddress rpcCommonAddress) {
        mView.setCommonAddressViewShow(true);
        mView.updateHomeAddress(null);
        mView.updateCompanyAddress(null);
        if (rpcCommonAddress != null && rpcCommonAddress.errno == 0 && !CollectionUtil.isEmpty(rpcCommonAddress.commonAddresses)) {
            for (CommonAddress commonAddress : rpcCommonAddress.commonAddresses) {
                if (commonAddress != null && mView.getString(R.string.one_address_home_param).equals(commonAddress.name)) {
                    mView.updateHomeAddress(commonAddress);
                } else if (commonAddress != null && mView.getString(R.string.one_address_company_param).equals(
                        commonAddress.name)) {
                    mView.updateCompanyAddress(commonAddress);
                }
            }
        }
    }

    /**
     * Only address types 3 and 4 may save; other types return without any view change. On success,
     * the address that was passed in, not the response, goes to setResultBack with code 1.
     */
    @Override
    public void setCommonAddress(final AddressParam param, final Address address) {
        if (param.addressType != 3 && param.addressType != 4) {
            return;
        }

        mView.showProgressDialog(mView.getString(R.string.one_address_waiting), true);
        mModel.setCommonAddress(param, address, new ResultCallback<RpcCommonAddress>() {

            @Override
            public void success(RpcCommonAddress result) {
                mView.dismissProgressDialog();
                mView.setResultBack(1, address);
            }

            @Override
            public void failure(IOException exception) {
                mView.dismissProgressDialog();
                if (NetUtil.isNetException(exception)) {
                    mView.showToastError(mView.getString(R.string.one_address_error_net));
                } else {
                    mView.showToastError(mView.getString(R.string.one_address_error_message));
                }
            }
        });
    }
}
