/*
 * Builds request maps for point-of-interest queries and for edits to a user's saved addresses, and
 * sends them through RPC service interfaces that BaseModel.getService creates for each call.
 * Network methods return nothing; results come back only through the ResultCallback passed in.
 * After a successful set or delete of a saved address, the cached RpcCommonAddress stored under
 * "ADDRESS" plus the uid is changed locally, so that cache holds the last fetched list plus local
 * edits. Two more caches live in PoiStore as Gson JSON: a recent-selection history, newest first
 * and capped at 15 entries, and recommended addresses keyed by page type pair.
 */
package com.didi.sdk.address.address.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.didi.sdk.address.R;
import com.didi.sdk.address.address.AddressParam;
import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.address.address.entity.CommonAddress;
import com.didi.sdk.address.address.entity.DeleteHomeAndCompanyAddress;
import com.didi.sdk.address.address.net.RpcAddressService;
import com.didi.sdk.address.address.net.RpcCommonAddressService;
import com.didi.sdk.address.address.net.entity.RpcAddress;
import com.didi.sdk.address.address.net.entity.RpcCommonAddress;
import com.didi.sdk.address.address.net.entity.RpcRecommendAddress;
import com.didi.sdk.address.util.LogUtils;
import com.didi.sdk.address.util.NetCenter;
import com.didi.sdk.address.util.ParamUtil;
import com.didi.sdk.fastframe.model.BaseModel;
import com.didi.sdk.fastframe.model.ResultCallback;
import com.didi.sdk.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sdk.poibase.store.PoiStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Beyond the two key constants, the class keeps no state of its own. Each cache method reads or
 * writes PoiStore directly with a new Gson, so callers see each other's changes only through
 * PoiStore.
 */
@Keep
public class SelectAddressModel extends BaseModel implements ISelectAddressModel {

    /**
     * Per-user key prefix for the saved-address cache: uid "42" gives the key "ADDRESS42". A null
     * uid is concatenated as "null", giving "ADDRESSnull".
     */
    private final String COMMON_PRE_KEY = "ADDRESS";
    /**
     * One key shared by every user for the selection history; unlike COMMON_PRE_KEY, no uid is
     * appended.
     */
    private final String SELECTED_ADDRESS_KEY = "SELECTED_ADDRESSES";

    /**
     * The Context goes to BaseModel; getContext() later supplies PoiStore, string resources and
     * the common request parameters.
     */
    public SelectAddressModel(Context context) {
        super(context);
    }

    /**
     * 获取附件的兴趣点
     *
     * @param params   请求参数
     */
    @Override
    public void getPoiList(AddressParam params, ResultCallback<RpcAddress> callback) {
        // With null params the method returns without calling the callback, so a caller waiting on
        // it gets neither success nor failure.
        if (params == null) {
            return;
        }
        final HashMap<String, Object> commonParams = new HashMap<>();
        commonParams.put("if_version", 1);
        commonParams.put("passengerid", params.uid);
        commonParams.put("token", params.token);
        commonParams.put("phone", params.phoneNumber);
        commonParams.put("productid", params.productid);
        commonParams.put("acckey", params.accKey);
        commonParams.put("maptype", params.mapType);
        commonParams.put("sdkmaptype", params.sdkMapType);
        // Location fields are added only when the current position is known; this is the only
        // query that also sends provider and accuracy.
        if (params.currentAddress != null) {
            commonParams.put("plat", params.currentAddress.latitude);
            commonParams.put("plng", params.currentAddress.longitude);
            commonParams.put("loc_provider", params.currentAddress.provider);
            commonParams.put("loc_accuracy", params.currentAddress.accuracy);
        }
        // The target address supplies the from_ coordinates. Unlike the recommend and suggest
        // queries, no cityid is sent here.
        if (params.targetAddress != null) {
            commonParams.put("from_lat", params.targetAddress.latitude);
            commonParams.put("from_lng", params.targetAddress.longitude);
        }
        // ParamUtil.addCommonParams merges the context-wide parameters into this map, and the
        // result is what gets sent to the POI service URL.
        RpcAddressService rpcAddressService = getService(RpcAddressService.class, NetCenter.getPoiServiceUrl());
        rpcAddressService.getPoiList(ParamUtil.addCommonParams(getContext(), commonParams), callback);
    }

    @Override
    public void getRecommendPoiList(AddressParam params, ResultCallback<RpcRecommendAddress> callback) {
        // Same silent return as getPoiList when params is null.
        if (params == null) {
            return;
        }
        HashMap<String, Object> commonParams = new HashMap<>();
        commonParams.put("if_version", 1);
        commonParams.put("passengerid", params.uid);
        commonParams.put("token", params.token);
        commonParams.put("phone", params.phoneNumber);
        commonParams.put("productid", params.productid);
        commonParams.put("acckey", params.accKey);
        commonParams.put("maptype", params.mapType);
        commonParams.put("sdkmaptype", params.sdkMapType);
        if (params.currentAddress != null) {
            commonParams.put("plat", params.currentAddress.latitude);
            commonParams.put("plng", params.currentAddress.longitude);
        }
        if (params.targetAddress != null) {
            commonParams.put("from_lat", params.targetAddress.latitude);
            commonParams.put("from_lng", params.targetAddress.longitude);
            // cityid comes from the target address only; if there is no target address, no city is
            // sent.
            commonParams.put("cityid", params.targetAddress.cityId);
        }
        // qtype is taken from AddressParam.getQueryType, so the same params object can drive
        // different recommendation types.
        commonParams.put("qtype", params.getQueryType());

        RpcAddressService rpcAddressService = getService(RpcAddressService.class, NetCenter.getPoiServiceUrl());
        rpcAddressService.getRecommendPoiList(ParamUtil.addCommonParams(getContext(), commonParams), callback);
    }

    /**
     * 查询兴趣点
     *
     * @param params   请求参数
     * @param keyword  查询关键字
     */
    @Override
    public void getSuggestPoiList(AddressParam params, String keyword, boolean isManSearch,
                                  ResultCallback<RpcAddress> callback) {
        // Null params again returns without calling the callback.
        if (params == null) {
            return;
        }
        final HashMap<String, Object> commonParams = new HashMap<>();
        commonParams.put("if_version", 1);
        commonParams.put("passengerid", params.uid);
        commonParams.put("token", params.token);
        commonParams.put("phone", params.phoneNumber);
        commonParams.put("productid", params.productid);
        commonParams.put("acckey", params.accKey);
        commonParams.put("qtype", params.getQueryType());
        // The keyword is put into the map unchanged, including null or empty values.
        commonParams.put("query", keyword);
        commonParams.put("maptype", params.mapType);
        commonParams.put("sdkmaptype", params.sdkMapType);
        // The boolean is encoded as an integer: true sends 1 and false sends 0.
        commonParams.put("mansearch", isManSearch ? 1 : 0);
        if (params.currentAddress != null) {
            commonParams.put("plat", params.currentAddress.latitude);
            commonParams.put("plng", params.currentAddress.longitude);
        }
        if (params.targetAddress != null) {
            commonParams.put("from_lat", params.targetAddress.latitude);
            commonParams.put("from_lng", params.targetAddress.longitude);
            commonParams.put("cityid", params.targetAddress.cityId);
        }
        RpcAddressService rpcAddressService = getService(RpcAddressService.class, NetCenter.getPoiServiceUrl());
        rpcAddressService.getSuggestPoiList(ParamUtil.addCommonParams(getContext(), commonParams), callback);
    }

    @Override
    public void uploadPoi(AddressParam params, Address poi,
                          ResultCallback<String> callback) {
        // Null params skips the upload without any callback.
        if (params == null) {
            return;
        }
        final HashMap<String, Object> commonParams = new HashMap<>();
        commonParams.put("if_version", 1);
        if (params.currentAddress != null) {
            commonParams.put("plat", params.currentAddress.latitude);
            commonParams.put("plng", params.currentAddress.longitude);
        }
        if (params.targetAddress != null) {
            // For each text field, null or empty becomes "", so every from_ key present carries a
            // string value.
            commonParams.put("from_displayname", TextUtils.isEmpty(params.targetAddress.getDisplayName()) ? ""
                    : params.targetAddress.getDisplayName());
            commonParams.put("from_address",
                    TextUtils.isEmpty(params.targetAddress.getAddress()) ? "" : params.targetAddress.getAddress());
            commonParams.put("from_lat", params.targetAddress.latitude);
            commonParams.put("from_lng", params.targetAddress.longitude);
            commonParams.put("from_uid", TextUtils.isEmpty(params.targetAddress.uid) ? "" : params.targetAddress.uid);
            commonParams.put("from_srctag",
                    TextUtils.isEmpty(params.targetAddress.srcTag) ? "" : params.targetAddress.srcTag);
        }
        // If poi is null, no to_ fields or cityid are added, but the request is still sent with
        // the remaining fields.
        if (poi != null) {
            commonParams.put("cityid", poi.cityId);
            commonParams.put("to_displayname",
                    TextUtils.isEmpty(poi.getDisplayName()) ? ""
                            : poi.getDisplayName());
            commonParams.put("to_address",
                    TextUtils.isEmpty(poi.getAddress()) ? "" : poi.getAddress());
            commonParams.put("to_lat", poi.latitude);
            commonParams.put("to_lng", poi.longitude);
            commonParams.put("to_uid", TextUtils.isEmpty(poi.uid) ? "" : poi.uid);
            commonParams.put("srctag", TextUtils.isEmpty(poi.srcTag) ? "" : poi.srcTag);
        }
        // Converts the time to whole seconds with integer division, so 12345 ms becomes 12.
        commonParams.put("inputtime", System.currentTimeMillis() / 1000L);

        commonParams.put("passengerid", params.uid);
        commonParams.put("productid", params.productid);
        commonParams.put("acckey", params.accKey);
        commonParams.put("maptype", params.mapType);
        // orderType is sent as the string "-1", while the other numeric values go in as boxed
        // numbers.
        commonParams.put("orderType", "-1");
        commonParams.put("token", params.token);
        commonParams.put("phone", params.phoneNumber);
        RpcAddressService rpcAddressService = getService(RpcAddressService.class, NetCenter.getPoiServiceUrl());
        rpcAddressService.uploadPoi(ParamUtil.addCommonParams(getContext(), commonParams), callback);
    }

    @Override
    public void getCommonAddress(final AddressParam addressParam,
                                 final ResultCallback<RpcCommonAddress> callback) {
        // addressParam is dereferenced straight away, so it must be non-null. There is no null
        // guard here, unlike the POI methods.
        HashMap<String, Object> urlParams = new HashMap<>();
        urlParams.put("if_version", "2.0.1");
        urlParams.put("token", addressParam.token);
        urlParams.put("maptype", addressParam.mapType);
        // Only addressType 1 or 2 takes qtype from getQueryType; every other type sends the fixed
        // value 8.
        if (addressParam.addressType == 1 || addressParam.addressType == 2) {
            urlParams.put("qtype", addressParam.getQueryType());
        } else {
            urlParams.put("qtype", 8);
            Logger.t("添加了QType 未知");
        }
        // The same merged map is passed as both map arguments of the service call.
        HashMap<String, Object> commonParams = ParamUtil.addCommonParams(getContext(), urlParams);
        RpcCommonAddressService rpcCommonAddressService = getService(
                RpcCommonAddressService.class,
                NetCenter.getUrl());
        rpcCommonAddressService.getCommonAddress(commonParams, commonParams, new ResultCallback<RpcCommonAddress>() {
            @Override
            public void success(RpcCommonAddress rpcCommonAddress) {
                // On success the fresh server result replaces the per-user cache before the
                // callback runs, so a callback that reads getCommonAddressCache sees the new data.
                LogUtils.d("TAG_ADDRESS", "Get rpcCommonAddress:%s", rpcCommonAddress);
                // 更新缓存
                setCommonAddressCache(addressParam.uid, rpcCommonAddress);
                if (callback != null) {
                    callback.onSuccess(rpcCommonAddress);
                }
            }

            @Override
            public void failure(IOException e) {
                // On failure the cache is left as it was and only the error is forwarded.
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    @Override
    public void setCommonAddress(final AddressParam addressParam, final Address address,
                                 final ResultCallback<RpcCommonAddress> callback) {
        // The map is final because the success callback later reads params.get("name") to find
        // which cached entry to replace.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("if_version", "2.0.1");
        Logger.t("update 接口添加了 if_version");
        Logger.t("添加了UID");
        params.put("token", addressParam.token);
        params.put("maptype", addressParam.mapType);
        // Address fields are sent only for a non-null address. The success path below reads
        // address without a null check.
        if (address != null) {
            params.put("cityid", address.cityId);
            params.put("cotype", address.cotype);
            params.put("displayname",
                    address.getDisplayName());
            params.put("addr",
                    address.getAddress());
            params.put("lat", address.latitude);
            params.put("lng", address.longitude);
            params.put("uid", address.uid);
            params.put("srctag", address.srcTag);
        }
        // The name comes from a localized string resource: type 3 uses the home string and type 4
        // the company string. Any other type sends no name.
        if (addressParam.addressType == 3) {
            params.put("name", getContext().getString(R.string.one_address_home_param));
        } else if (addressParam.addressType == 4) {
            params.put("name", getContext().getString(R.string.one_address_company_param));
        }
        RpcCommonAddressService rpcCommonAddressService = getService(RpcCommonAddressService.class,
                NetCenter.getUrl());
        rpcCommonAddressService.setCommonAddress(ParamUtil.addCommonParams(getContext(), params),
                new ResultCallback<String>() {
                    @Override
                    public void success(String s) {
                        // Starts from the cached list, or from a new empty result with errno 0 if
                        // nothing is cached, so the cache is updated even before any fetch.
                        RpcCommonAddress rpcCommonAddress = getCommonAddressCache(addressParam.uid);
                        if (rpcCommonAddress == null) {
                            rpcCommonAddress = new RpcCommonAddress();
                            rpcCommonAddress.errno = 0;
                        }
                        if (rpcCommonAddress.commonAddresses == null) {
                            rpcCommonAddress.commonAddresses = new ArrayList<>();
                        }
                        // Removes every cached entry whose name equals the name just sent,
                        // duplicates included; entries with a null or empty name are kept. If no
                        // name was sent, params.get returns null and nothing matches.
                        Iterator<CommonAddress> commonAddressIterator = rpcCommonAddress.commonAddresses.iterator();
                        while (commonAddressIterator.hasNext()) {
                            CommonAddress commonAddress = commonAddressIterator.next();
                            if (commonAddress != null && !TextUtils.isEmpty(commonAddress.name)) {
                                if (commonAddress.name.equals(params.get("name"))) {
                                    commonAddressIterator.remove();
                                }
                            }
                        }
                        // The replacement entry is built from the submitted address and appended
                        // at the end, so it takes the last position in the list.
                        CommonAddress commonAddress = new CommonAddress();
                        commonAddress.cityId = address.cityId;
                        commonAddress.cityName = address.cityName;
                        commonAddress.name = (String) params.get("name");
                        commonAddress.displayName = address.getDisplayName();
                        commonAddress.address = address.getAddress();
                        // addressDetail joins address and display name with a pipe: "1 Main St"
                        // and "Tower A" give "1 Main St|Tower A". A null part is concatenated as
                        // the text "null".
                        commonAddress.addressDetail = commonAddress.address + "|" + commonAddress.displayName;
                        commonAddress.latitude = address.latitude;
                        commonAddress.longitude = address.longitude;
                        rpcCommonAddress.commonAddresses.add(commonAddress);
                        // 更新缓存
                        setCommonAddressCache(addressParam.uid, rpcCommonAddress);
                        if (callback != null) {
                            callback.onSuccess(rpcCommonAddress);
                        }
                    }

                    @Override
                    public void failure(IOException e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    @Override
    public void deleteCommonAddress(final AddressParam addressParam, String name,
                                    final ResultCallback<RpcCommonAddress> callback) {
        // Final for the same reason as in setCommonAddress: the success callback matches cached
        // entries against params.get("name").
        final HashMap<String, Object> params = new HashMap<>();
        params.put("if_version", "2.0.1");
        params.put("token", addressParam.token);
        params.put("name", name);
        RpcCommonAddressService rpcCommonAddressService = getService(RpcCommonAddressService.class,
                NetCenter.getUrl());
        rpcCommonAddressService.deleteAddress(ParamUtil.addCommonParams(getContext(), params),
                new ResultCallback<DeleteHomeAndCompanyAddress>() {
                    @Override
                    public void success(DeleteHomeAndCompanyAddress deleteHomeAndCompanyAddress) {
                        // The response body is not read; a successful call alone triggers the
                        // local removal, starting from the cache or from an empty result.
                        RpcCommonAddress rpcCommonAddress = getCommonAddressCache(addressParam.uid);
                        if (rpcCommonAddress == null) {
                            rpcCommonAddress = new RpcCommonAddress();
                            rpcCommonAddress.errno = 0;
                        }
                        if (rpcCommonAddress.commonAddresses == null) {
                            rpcCommonAddress.commonAddresses = new ArrayList<>();
                        }
                        Iterator<CommonAddress> commonAddressIterator = rpcCommonAddress.commonAddresses.iterator();
                        // Drops every cached entry whose name equals the deleted name. With a null
                        // name nothing matches, so the cache is rewritten unchanged.
                        while (commonAddressIterator.hasNext()) {
                            CommonAddress commonAddress = commonAddressIterator.next();
                            if (commonAddress != null && !TextUtils.isEmpty(commonAddress.name)) {
                                if (commonAddress.name.equals(params.get("name"))) {
                                    commonAddressIterator.remove();
                                }
                            }
                        }
                        // 更新缓存
                        setCommonAddressCache(addressParam.uid, rpcCommonAddress);
                        if (callback != null) {
                            callback.onSuccess(rpcCommonAddress);
                        }
                    }

                    @Override
                    public void failure(IOException e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * 常用地址 获取缓存
     */
    @Override
    public RpcCommonAddress getCommonAddressCache(String uid) {
        // A missing or empty stored string returns null without parsing.
        String rpcCommonAddressJson = PoiStore.getInstance(getContext())
                .getString(COMMON_PRE_KEY + uid, "");
        if (TextUtils.isEmpty(rpcCommonAddressJson)) {
            return null;
        }
        Gson gson = new Gson();
        RpcCommonAddress rpcCommonAddress;
        try {
            // Malformed JSON is caught, its stack trace printed, and null returned, so callers
            // treat a corrupt cache the same as an empty one.
            rpcCommonAddress = gson.fromJson(rpcCommonAddressJson, RpcCommonAddress.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            rpcCommonAddress = null;
        }
        return rpcCommonAddress;
    }

    /**
     * 常用地址 设置缓存
     */
    @Override
    public void setCommonAddressCache(String uid, RpcCommonAddress rpcCommonAddress) {
        // Gson writes a null argument as the text "null"; getCommonAddressCache then parses that
        // back to null.
        Gson gson = new Gson();
        String rpcCommonAddressJson = gson.toJson(rpcCommonAddress);
        PoiStore.getInstance(getContext())
                .putAndSave(COMMON_PRE_KEY + uid, rpcCommonAddressJson);
    }

    /**
     * 存储选择地址,最多 15 条
     *
     * @param address 选定的地址
     */
    @Override
    public void putSelectedAddressCache(Address address) {
        // Only entries with a non-empty display name and a non-empty address are recorded; others
        // are ignored silently.
        if (address == null || TextUtils.isEmpty(address.getDisplayName())
                || TextUtils.isEmpty(address.getAddress())) {
            return;
        }
        ArrayList<Address> addressList = getSelectedAddressesCache();
        if (addressList == null) {
            addressList = new ArrayList<>();
        }
        // Removes earlier entries with the same display name, even when their address text
        // differs, so each display name appears at most once.
        Iterator<Address> iter = addressList.iterator();
        while (iter.hasNext()) {
            Address adds = iter.next();
            String val = null;
            if (adds != null) {
                val = adds.getDisplayName();
            }
            if (val != null && val.equals(address.getDisplayName())) {
                iter.remove();
            }
        }
        // The new address goes to index 0, so the list is newest first. With 15 stored and a new
        // unique entry the size becomes 16, and subList(0, 15) drops the oldest one at index 15.
        addressList.add(0, address);
        if (addressList.size() > 15) {
            saveSelectedAddressesCache(addressList.subList(0, 15));
        } else {
            saveSelectedAddressesCache(addressList);
        }
    }

    /**
     * The given list replaces the whole stored history in one write.
     */
    private void saveSelectedAddressesCache(List<Address> address) {
        Gson gson = new Gson();
        String rpcAddressListJson = gson.toJson(address);
        PoiStore.getInstance(getContext())
                .putAndSave(SELECTED_ADDRESS_KEY, rpcAddressListJson);
    }

    /**
     * 获取已存储的选择地址
     */
    @Override
    public ArrayList<Address> getSelectedAddressesCache() {
        // Returns null when nothing is stored or the JSON cannot be parsed, never an empty list.
        String addressListJson = PoiStore.getInstance(getContext())
                .getString(SELECTED_ADDRESS_KEY, "");
        if (TextUtils.isEmpty(addressListJson)) {
            return null;
        }
        Gson gson = new Gson();
        ArrayList<Address> addressList;
        try {
            // The TypeToken gives Gson the full ArrayList<Address> type, which a plain class
            // literal would lose to erasure, so elements are parsed as Address.
            addressList = gson.fromJson(addressListJson, new TypeToken<ArrayList<Address>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            addressList = null;
        }
        return addressList;
    }

    @Override
    public void setRecommendPoiCache(int pageTypeId, int pageSubTypeId,
                                     ArrayList<Address> addresses) {
        // The two ids are joined without a separator: page type 2 and subtype 5 give
        // "RECOMMEND_POI25".
        String key = "RECOMMEND_POI" + pageTypeId + pageSubTypeId;
        PoiStore poiStore = PoiStore.getInstance(getContext());
        // A null list deletes the entry. An empty list is stored as "[]" and reads back as an
        // empty list, not null.
        if (addresses == null) {
            poiStore.remove(key);
            return;
        }
        String addressesJson = new Gson().toJson(addresses);
        poiStore.putAndSave(key, addressesJson);
    }

    @Override
    public ArrayList<Address> getRecommendPoisCache(int pageTypeId, int pageSubTypeId) {
        String addressesJson = PoiStore.getInstance(getContext())
                .getString("RECOMMEND_POI" + pageTypeId + pageSubTypeId, "");
        if (TextUtils.isEmpty(addressesJson)) {
            return null;
        }
        ArrayList<Address> addressList;
        Gson gson = new Gson();
        try {
            addressList = gson.fromJson(addressesJson, new TypeToken<ArrayList<Address>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            addressList = null;
        }
        return addressList;
    }
}
