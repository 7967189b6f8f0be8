/*
 * Requests the address screen makes of its presenter, all taking the screen's AddressParam. None
 * returns a value, so results reach the screen another way.
 */
package com.didi.sdk.address.address.presenter;

import com.didi.sdk.address.address.AddressParam;
import com.didi.sdk.address.address.entity.Address;

/**
 * What the address picker screen asks of its presenter.
 */
public interface IAddressPresenter {

    void getPoiList(AddressParam param);

    void getRecommendPoiList(AddressParam param);

    void getSuggestPoiList(AddressParam param, String queryMessage, boolean isCrossCity);

    void uploadPoi(AddressParam param, Address address);

    void getCommonAddress(AddressParam param);

    void setCommonAddress(AddressParam param, Address address);
}
