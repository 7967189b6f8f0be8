/*
 * Declares the picker's public calls in two groups. One group opens a screen and takes a
 * requestCode; the other makes server calls that answer through a ResultCallback. Each screen call
 * (select address, set common address, select city) comes in four forms: Activity or Fragment as
 * the host, each with or without forbidJump. Address and common-address calls declare
 * AddressException; city calls do not.
 */
package com.didi.sdk.address;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.didi.sdk.address.address.AddressParam;
import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.address.address.entity.CommonAddress;
import com.didi.sdk.address.address.net.entity.RpcCommonAddress;
import com.didi.sdk.address.city.CityParam;
import com.didi.sdk.address.city.entity.City;
import com.didi.sdk.fastframe.model.ResultCallback;

import java.util.ArrayList;

/**
 * The address picker's entry: its screens (address, common address, city) and its server calls.
 */
public interface IDidiAddressApi {

    /**
     * The three-argument forms leave out forbidJump; the four-argument forms take it explicitly.
     */
    void selectAddress(Activity activity, AddressParam param, int requestCode) throws AddressException;

    void selectAddress(Activity activity, AddressParam param, int requestCode, boolean forbidJump)
            throws AddressException;

    void selectAddress(Fragment fragment, AddressParam param, int requestCode) throws AddressException;

    void selectAddress(Fragment fragment, AddressParam param, int requestCode, boolean forbidJump)
            throws AddressException;

    void setCommonAddress(Activity activity, AddressParam param, int requestCode) throws AddressException;

    void setCommonAddress(Activity activity, AddressParam param, int requestCode, boolean forbidJump)
            throws AddressException;

    void setCommonAddress(Fragment fragment, AddressParam param, int requestCode) throws AddressException;

    void setCommonAddress(Fragment fragment, AddressParam param, int requestCode, boolean forbidJump)
            throws AddressException;

    /**
     * Unlike the address calls, the city calls declare no AddressException.
     */
    void selectCity(Activity activity, CityParam param, int requestCode);

    void selectCity(Activity activity, CityParam param, int requestCode, boolean forbidJump);

    void selectCity(Fragment fragment, CityParam param, int requestCode);

    void selectCity(Fragment fragment, CityParam param, int requestCode, boolean forbidJump);

    /**
     * The data calls return nothing; their lists arrive through the callback as ArrayList.
     */
    void getPoiList(Context context, AddressParam param, ResultCallback<ArrayList<Address>> callback)
            throws AddressException;

    void getRecommendPoiList(Context context, AddressParam param, ResultCallback<ArrayList<Address>> callback)
            throws AddressException;

    void getSuggestPoiList(Context context, AddressParam param, String query,
                           ResultCallback<ArrayList<Address>> callback) throws AddressException;

    void getCommonAddress(Context context, AddressParam param, ResultCallback<ArrayList<CommonAddress>> callback)
            throws AddressException;

    /**
     * Unlike the screen calls of the same name, this overload takes a Context and an Address and
     * goes through a callback, so it saves that address as a data call.
     */
    void setCommonAddress(Context context, AddressParam param, Address address,
                          ResultCallback<RpcCommonAddress> callback) throws AddressException;

    /**
     * The address to delete is named by its sysAddressId string.
     */
    void deleteCommonAddress(Context context, AddressParam param, String sysAddressId,
                             ResultCallback<RpcCommonAddress> callback) throws AddressException;

    /**
     * Takes a productId where the other data calls take an AddressParam, and declares no
     * AddressException.
     */
    void getCityList(Context context, int productId, boolean gatherHotCity, boolean allShowCity,
                     ResultCallback<ArrayList<City>> callback);

    /**
     * The only call that returns its result directly: the cached common addresses for userId, with
     * no callback.
     */
    ArrayList<CommonAddress> getCommonAddressCache(Context context, String userId) throws AddressException;
}
