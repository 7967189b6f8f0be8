/*
 * Data layer under the picker. Its server requests answer through ResultCallback with the raw Rpc
 * response types, while the cache methods return their values directly. Common addresses are
 * cached by user id, selected addresses as one list, and recommended POIs by a pair of page type
 * and subtype.
 */
package com.didi.sdk.address.address.model;

import com.didi.sdk.address.address.AddressParam;
import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.address.address.net.entity.RpcAddress;
import com.didi.sdk.address.address.net.entity.RpcCommonAddress;
import com.didi.sdk.address.address.net.entity.RpcRecommendAddress;
import com.didi.sdk.fastframe.model.ResultCallback;

import java.util.ArrayList;

/**
 * The picker's data: POI requests, common addresses and the local caches.
 */
public interface ISelectAddressModel {

    void getPoiList(AddressParam params, ResultCallback<RpcAddress> callback);

    void getRecommendPoiList(AddressParam params, ResultCallback<RpcRecommendAddress> callback);

    /**
     * Unlike getPoiList, this takes the keyword and an isManSearch flag next to the params.
     */
    void getSuggestPoiList(AddressParam params, String keyword, boolean isManSearch,
                           ResultCallback<RpcAddress> callback);

    void uploadPoi(AddressParam params, Address poi, ResultCallback<String> callback);

    void getCommonAddress(AddressParam addressParam, ResultCallback<RpcCommonAddress> callback);

    void setCommonAddress(AddressParam addressParam, Address address, ResultCallback<RpcCommonAddress> callback);

    void deleteCommonAddress(AddressParam addressParam, String name, ResultCallback<RpcCommonAddress> callback);

    RpcCommonAddress getCommonAddressCache(String uid);

    void setCommonAddressCache(String uid, RpcCommonAddress rpcCommonAddress);

    /**
     * Adds one address at a time; the getter below returns the whole list.
     */
    void putSelectedAddressCache(Address address);

    ArrayList<Address> getSelectedAddressesCache();

    /**
     * Set and get use the same (pageTypeId, pageSubTypeId) pair as the key.
     */
    void setRecommendPoiCache(int pageTypeId, int pageSubTypeId, ArrayList<Address> addresses);

    ArrayList<Address> getRecommendPoisCache(int pageTypeId, int pageSubTypeId);
}
