package com.didi.sdk.address.address.presenter;

import com.didi.sdk.address.address.AddressParam;

/**
 * What the common-address screen asks of its presenter.
 */
public interface ICommonAddressPresenter {

    void getCommonAdderss(AddressParam param);

    void getCommonAdderssCache(AddressParam param);

    void deleteCommonAdderss(AddressParam param, String addressId);
}
