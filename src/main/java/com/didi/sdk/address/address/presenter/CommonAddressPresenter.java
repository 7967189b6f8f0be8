/*
 * Manages the common-address list screen: it loads saved addresses from the network or from the
 * model's cache, and deletes one by id. Network calls show a progress dialog and dismiss it in
 * both callbacks. They pass the response's commonAddresses to the view, or null when the response
 * is null. Failures show a toast whose message depends on whether the exception is a network
 * error.
 */
package com.didi.sdk.address.address.presenter;

import android.content.Context;

import com.didi.sdk.address.R;
import com.didi.sdk.address.address.AddressParam;
import com.didi.sdk.address.address.model.ISelectAddressModel;
import com.didi.sdk.address.address.model.SelectAddressModel;
import com.didi.sdk.address.address.net.entity.RpcCommonAddress;
import com.didi.sdk.address.address.view.ICommonAddressView;
import com.didi.sdk.address.util.NetUtil;
import com.didi.sdk.fastframe.model.ResultCallback;
import com.didi.sdk.fastframe.presenter.BasePresenter;

import java.io.IOException;

public class CommonAddressPresenter extends BasePresenter implements ICommonAddressPresenter {

    private ISelectAddressModel mSelectAddressModel = null;
    private ICommonAddressView mView = null;

    public CommonAddressPresenter(Context context, ICommonAddressView commonAddressView) {
        super(context, commonAddressView);
        mSelectAddressModel = getModel(context, SelectAddressModel.class);
        mView = commonAddressView;
    }

    /**
     * A null param shows the empty view without making a request. A failed load also shows the
     * empty view, while success shows the content view even when the list is null.
     */
    @Override
    public void getCommonAdderss(AddressParam param) {
        if (param == null) {
            mView.showEmptyView();
            return;
        }

        mView.showProgressDialog(true);
        mSelectAddressModel.getCommonAddress(param, new ResultCallback<RpcCommonAddress>() {

            @Override
            public void success(RpcCommonAddress result) {
                mView.dismissProgressDialog();
                mView.showContentView();
                mView.updateCommonAddress(result == null ? null : result.commonAddresses);
            }

            @Override
            public void failure(IOException exception) {
                mView.dismissProgressDialog();
                mView.showEmptyView();
                if (NetUtil.isNetException(exception)) {
                    mView.showToastError(mView.getString(R.string.one_address_error_net));
                } else {
                    mView.showToastError(mView.getString(R.string.one_address_error_message));
                }
            }

        });
    }

    /**
     * Reads only the cache keyed by param.uid, with no progress dialog and no view state change.
     * Unlike the other methods, this one dereferences param with no null check.
     */
    @Override
    public void getCommonAdderssCache(AddressParam param) {
        RpcCommonAddress result = mSelectAddressModel.getCommonAddressCache(param.uid);
        mView.updateCommonAddress(result == null ? null : result.commonAddresses);
    }

    /**
     * Ignores a null param without any feedback. On success, the view is refreshed from the list
     * the response returns after the deletion.
     */
    @Override
    public void deleteCommonAdderss(AddressParam param, String addressId) {
        if (param == null) {
            return;
        }

        mView.showProgressDialog(true);
        mSelectAddressModel.deleteCommonAddress(param, addressId, new ResultCallback<RpcCommonAddress>() {

            @Override
            public void success(RpcCommonAddress result) {
                mView.dismissProgressDialog();
                mView.showContentView();
                mView.updateCommonAddress(result == null ? null : result.commonAddresses);
            }

            // Unlike a failed load, a failed delete leaves the current view in place and only
            // shows a toast.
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
