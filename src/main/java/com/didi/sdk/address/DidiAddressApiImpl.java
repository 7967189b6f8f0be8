/*
 * Implements the address SDK entry points in two groups. The navigation methods build an Intent
 * for the address, common-address or city screen and start it for a result from an Activity or a
 * Fragment. The data methods check their parameters through ParamUtil, create a new
 * SelectAddressModel or CityModel for each call, and convert the model's RPC result for the
 * caller's ResultCallback. The only shared state is the optional theme passed at construction,
 * which is added to every screen Intent under "extraTheme" when it is non-null. Each navigation
 * method has a three-argument overload that passes forbidJump as true.
 */
package com.didi.sdk.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.didi.sdk.address.address.AddressParam;
import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.address.address.entity.CommonAddress;
import com.didi.sdk.address.address.model.SelectAddressModel;
import com.didi.sdk.address.address.net.entity.RpcAddress;
import com.didi.sdk.address.address.net.entity.RpcCommonAddress;
import com.didi.sdk.address.address.net.entity.RpcRecommendAddress;
import com.didi.sdk.address.address.view.AddressActivity;
import com.didi.sdk.address.address.view.CommonAddressActivity;
import com.didi.sdk.address.city.CityParam;
import com.didi.sdk.address.city.entity.City;
import com.didi.sdk.address.city.model.CityModel;
import com.didi.sdk.address.city.net.entity.RpcCities;
import com.didi.sdk.address.city.view.CityActivity;
import com.didi.sdk.address.util.LogUtils;
import com.didi.sdk.address.util.ParamUtil;
import com.didi.sdk.address.util.TraceUtil;
import com.didi.sdk.fastframe.model.ResultCallback;
import com.didi.sdk.fastframe.util.CollectionUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 地址选择功能接口实现
 */
class DidiAddressApiImpl implements IDidiAddressApi {

    /**
     * Null means no theme extra is put on any screen Intent, so the screens fall back to whatever
     * they do without one.
     */
    private DidiAddressTheme mTheme = null;

    DidiAddressApiImpl(DidiAddressTheme theme) {
        this.mTheme = theme;
    }

    /**
     * Delegates with null, so instances built this way never send a theme.
     */
    DidiAddressApiImpl() {
        this(null);
    }

    @Override
    public void selectAddress(Activity activity, AddressParam param, int requestCode) throws AddressException {
        // The shorter overloads in this class all default forbidJump to true.
        selectAddress(activity, param, requestCode, true);
    }

    @Override
    public void selectAddress(Activity activity, AddressParam param, int requestCode, boolean forbidJump)
            throws AddressException {
        // A null activity returns silently, before the param check, so nothing is validated or
        // started.
        if (null == activity) {
            return;
        }
        // The check runs before any Intent is built, so if it throws, no screen is started.
        ParamUtil.checkAddressParam(param);
        Intent intent = new Intent(activity, AddressActivity.class);
        intent.putExtra("ExtraAddressParam", param);
        if (mTheme != null) {
            intent.putExtra("extraTheme", mTheme);
        }
        // With CLEAR_TOP plus SINGLE_TOP, an address screen already in the task is brought to the
        // front and reused, and the activities above it are cleared, instead of a second copy
        // being stacked.
        if (forbidJump) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivityForResult(intent, requestCode);
        // This must follow startActivityForResult to affect that transition; 0 means the outgoing
        // screen has no exit animation.
        activity.overridePendingTransition(R.anim.one_address_bottom_in, 0);
    }

    @Override
    public void selectAddress(Fragment fragment, AddressParam param, int requestCode) throws AddressException {
        selectAddress(fragment, param, requestCode, true);
    }

    @Override
    public void selectAddress(Fragment fragment, AddressParam param, int requestCode, boolean forbidJump)
            throws AddressException {
        // An unattached fragment has no activity to build the Intent from, so a null or unadded
        // fragment is skipped without any error.
        if (null != fragment && fragment.isAdded()) {
            ParamUtil.checkAddressParam(param);
            Intent intent = new Intent(fragment.getActivity(), AddressActivity.class);
            intent.putExtra("ExtraAddressParam", param);
            if (mTheme != null) {
                intent.putExtra("extraTheme", mTheme);
            }
            if (forbidJump) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // Starting through the fragment delivers the result to the fragment's own
            // onActivityResult rather than only to the activity.
            fragment.startActivityForResult(intent, requestCode);
            fragment.getActivity().overridePendingTransition(R.anim.one_address_bottom_in, 0);
        }
    }

    @Override
    public void setCommonAddress(Activity activity, AddressParam param, int requestCode) throws AddressException {
        setCommonAddress(activity, param, requestCode, true);
    }

    @Override
    public void setCommonAddress(Activity activity, AddressParam param, int requestCode, boolean forbidJump)
            throws AddressException {
        // Unlike selectAddress, a null param also returns silently here instead of reaching the
        // check.
        if (null == activity || null == param) {
            return;
        }
        ParamUtil.checkAddressParam(param);
        Intent intent = new Intent(activity, CommonAddressActivity.class);
        intent.putExtra("ExtraAddressParam", param);
        if (mTheme != null) {
            intent.putExtra("extraTheme", mTheme);
        }
        if (forbidJump) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivityForResult(intent, requestCode);
        // The common-address screen slides in from the right, while the address and city screens
        // come in from the bottom.
        activity.overridePendingTransition(R.anim.one_address_right_in, 0);
    }

    @Override
    public void setCommonAddress(Fragment fragment, AddressParam param, int requestCode) throws AddressException {
        setCommonAddress(fragment, param, requestCode, true);
    }

    @Override
    public void setCommonAddress(Fragment fragment, AddressParam param, int requestCode, boolean forbidJump)
            throws AddressException {
        if (null != fragment && fragment.isAdded() && param != null) {
            ParamUtil.checkAddressParam(param);
            Intent intent = new Intent(fragment.getActivity(), CommonAddressActivity.class);
            intent.putExtra("ExtraAddressParam", param);
            if (mTheme != null) {
                intent.putExtra("extraTheme", mTheme);
            }
            if (forbidJump) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            fragment.startActivityForResult(intent, requestCode);
            fragment.getActivity().overridePendingTransition(R.anim.one_address_right_in, 0);
        }
    }

    @Override
    public void selectCity(Activity activity, CityParam param, int requestCode) {
        selectCity(activity, param, requestCode, true);
    }

    @Override
    public void selectCity(Activity activity, CityParam param, int requestCode, boolean forbidJump) {
        if (null == activity) {
            return;
        }
        // City selection has no validation step: the param is only logged and then put into the
        // Intent as given.
        ParamUtil.printParamsPassFromProductToMapSdk(null, param);
        Intent intent = getToCityActivityIntent(activity, param, forbidJump);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.one_address_bottom_in, 0);
    }

    @Override
    public void selectCity(Fragment fragment, CityParam param, int requestCode) {
        selectCity(fragment, param, requestCode, true);
    }

    /**
     * Shared by both selectCity paths. It mirrors the address Intents but stores the param under
     * "ExtraCityParam".
     */
    private Intent getToCityActivityIntent(Activity activity, CityParam param, boolean forbidJump) {
        Intent intent = new Intent(activity, CityActivity.class);
        intent.putExtra("ExtraCityParam", param);
        if (mTheme != null) {
            intent.putExtra("extraTheme", mTheme);
        }
        if (forbidJump) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    @Override
    public void selectCity(Fragment fragment, CityParam param, int requestCode, boolean forbidJump) {
        // Same guard as the fragment address path: nothing happens unless the fragment is
        // attached.
        if (null != fragment && fragment.isAdded()) {
            ParamUtil.printParamsPassFromProductToMapSdk(null, param);
            Intent intent = getToCityActivityIntent(fragment.getActivity(), param, forbidJump);
            fragment.startActivityForResult(intent, requestCode);
            fragment.getActivity().overridePendingTransition(R.anim.one_address_bottom_in, 0);
        }
    }

    @Override
    public void getPoiList(Context context, AddressParam param, final ResultCallback<ArrayList<Address>> callback)
            throws AddressException {
        // These data methods signal a null context with NullPointerException, whereas
        // getCommonAddressCache throws AddressException for the same case.
        if (null == context) {
            throw new NullPointerException("context is null");
        }
        ParamUtil.checkAddressParam(param);
        SelectAddressModel addressModel = new SelectAddressModel(context);
        addressModel.getPoiList(param, new ResultCallback<RpcAddress>() {
            @Override
            public void success(RpcAddress address) {
                // The callback always receives a non-null list here, empty when the response is
                // null, while the recommend and suggest queries pass null in that case.
                ArrayList<Address> result = new ArrayList<Address>();
                if (address != null) {
                    result.addAll(address.getResult());
                    if (!CollectionUtil.isEmpty(address.getCrossList())) {
                        // Both extra lists go in at index 1 (index 0 when the main list is empty),
                        // so the first main result stays first.
                        // Example: result [A, B], cross [C], sub [D] gives [A, D, C, B], with sub
                        // POIs ahead of cross entries.
                        result.addAll(Math.min(1, result.size()), address.getCrossList());
                    }
                    if (!CollectionUtil.isEmpty(address.getSubPoiList())) {
                        result.addAll(Math.min(1, result.size()), address.getSubPoiList());
                    }
                }
                if (null != callback) {
                    callback.onSuccess(result);
                }

            }

            @Override
            public void failure(IOException error) {
                // The caller is notified before the trace is written. The trace reads the current
                // and target addresses and phone number from the param captured from the enclosing
                // call, using the error's toString, or an empty string when the error is null.
                if (null != callback) {
                    callback.onFailure(error);
                }
                String errmsg = "";
                if (null != error) {
                    errmsg = error.toString();
                }
                TraceUtil.regoListFail(param.currentAddress, param.targetAddress, param.phoneNumber, errmsg);
            }
        });
    }

    @Override
    public void getRecommendPoiList(Context context, AddressParam param,
                                    final ResultCallback<ArrayList<Address>> callback) throws AddressException {
        if (null == context) {
            throw new NullPointerException("context is null");
        }
        ParamUtil.checkAddressParam(param);
        SelectAddressModel addressModel = new SelectAddressModel(context);
        addressModel.getRecommendPoiList(param, new ResultCallback<RpcRecommendAddress>() {
            @Override
            public void success(RpcRecommendAddress address) {
                // A null response reaches the callback as null, not as an empty list.
                ArrayList<Address> result = null;
                if (address != null) {
                    result = address.getResult();
                }
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void failure(IOException error) {
                if (null != callback) {
                    callback.onFailure(error);
                }
                String errmsg = "";
                if (null != error) {
                    errmsg = error.toString();
                }
                // Unlike the POI-list trace, this one records no target address.
                TraceUtil.recFail(param.currentAddress, param.phoneNumber, errmsg);
            }
        });
    }

    @Override
    public void getSuggestPoiList(Context context, AddressParam param, String query,
                                  final ResultCallback<ArrayList<Address>> callback) throws AddressException {
        if (null == context) {
            throw new NullPointerException("context is null");
        }
        // Suggestions use their own parameter check, which differs from the one for the POI and
        // recommend queries.
        ParamUtil.checkSuggestAddressParam(param);
        SelectAddressModel addressModel = new SelectAddressModel(context);
        addressModel.getSuggestPoiList(param, query, false, new ResultCallback<RpcAddress>() {
            @Override
            public void success(RpcAddress address) {
                if (null == address) {
                    if (null != callback) {
                        callback.onSuccess(null);
                    }
                } else {
                    if (null != callback) {
                        // The query string is forwarded to the model untouched; a null or empty
                        // query is not rejected here.
                        callback.onSuccess(address.getResult());
                    }
                }

            }

            @Override
            public void failure(IOException error) {
                if (null != callback) {
                    callback.onFailure(error);
                }
                String errmsg = "";
                if (null != error) {
                    errmsg = error.toString();
                }
                TraceUtil.sugFail(param.currentAddress, param.phoneNumber, errmsg);
            }
        });

    }

    @Override
    public void getCommonAddress(final Context context, AddressParam param,
                                 final ResultCallback<ArrayList<CommonAddress>> callback) throws AddressException {
        if (null == context) {
            throw new NullPointerException("context is null");
        }
        // Failures in this query go only to the callback and are not traced.
        ParamUtil.checkGetCommonAddressParam(param);
        SelectAddressModel addressModel = new SelectAddressModel(context);
        addressModel.getCommonAddress(param, new ResultCallback<RpcCommonAddress>() {
            @Override
            public void success(RpcCommonAddress rpcCommonAddress) {
                if (null == rpcCommonAddress) {
                    if (null != callback) {
                        callback.onSuccess(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onSuccess(rpcCommonAddress.commonAddresses);
                    }
                }

            }

            @Override
            public void failure(IOException error) {
                if (null != callback) {
                    callback.onFailure(error);
                }
            }
        });

    }

    @Override
    public void setCommonAddress(final Context context, AddressParam param, Address address,
                                 final ResultCallback<RpcCommonAddress> callback) throws AddressException {
        if (null == context) {
            throw new NullPointerException("context is null");
        }
        ParamUtil.checkSetCommonAddressParam(param, address);
        SelectAddressModel addressModel = new SelectAddressModel(context);
        // Set and delete hand the caller's callback straight to the model, so it receives the raw
        // RpcCommonAddress without any conversion.
        addressModel.setCommonAddress(param, address, callback);
    }

    @Override
    public void deleteCommonAddress(final Context context, AddressParam param, String sysAddressId,
                                    final ResultCallback<RpcCommonAddress> callback) throws AddressException {
        if (null == context) {
            throw new NullPointerException("context is null");
        }
        ParamUtil.checkDeleteCommonAddressParam(param, sysAddressId);
        SelectAddressModel addressModel = new SelectAddressModel(context);
        addressModel.deleteCommonAddress(param, sysAddressId, callback);
    }

    @Override
    public void getCityList(final Context context, final int productId, final boolean gatherHotCity,
                            final boolean allShowCity, final ResultCallback<ArrayList<City>> callback) {
        if (null == context) {
            throw new NullPointerException("context is null");
        }
        LogUtils.d("DidiAddressApiImpl", "productId:%d, gatherHotCity:%b, allShowCity:%b",
                productId, gatherHotCity, allShowCity);
        // Two models are used: cityModel reads and later writes the cache, and model issues the
        // request. The request carries the cached version, or 0 when nothing is cached. For
        // example, if version 5 is cached and the server replies with no groups, the callback gets
        // the cached cities, filtered by the same productId and flags.
        final CityModel cityModel = new CityModel(context);
        final RpcCities cities = cityModel.getCitiesCache();
        CityModel model = new CityModel(context);
        int version = 0;
        if (null != cities) {
            version = cities.version;
        }
        model.getCityList(version, new ResultCallback<RpcCities>() {
            @Override
            public void success(RpcCities rpcCities) {
                if (null == rpcCities || CollectionUtil.isEmpty(rpcCities.groups)) {
                    // Fall back to the cached list when the server sends nothing usable
                    if (null != callback) {
                        callback.onSuccess(null == cities ? null
                                : cities.getCities(context, productId, gatherHotCity, allShowCity));
                    }
                } else {
                    if (null != callback) {
                        callback.onSuccess(rpcCities.getCities(context, productId, gatherHotCity, allShowCity));
                    }
                    // The cache is replaced only after a non-empty response and after the
                    // callback, so an empty reply never wipes a good cache.
                    cityModel.setCitiesCache(rpcCities);
                }
            }

            @Override
            public void failure(IOException error) {
                // A network failure does not fall back to the cache, even when one exists; the
                // caller only gets the error.
                if (null != callback) {
                    callback.onFailure(error);
                }
            }
        });

    }

    @Override
    public ArrayList<CommonAddress> getCommonAddressCache(Context context, String userId)
            throws AddressException {
        // A synchronous, cache-only read that makes no request. It returns null when nothing is
        // cached for the user.
        if (null == context) {
            throw new AddressException("context is null");
        }

        if (TextUtils.isEmpty(userId)) {
            throw new AddressException("userId is null");
        }

        SelectAddressModel addressModel = new SelectAddressModel(context);
        RpcCommonAddress rpcCommonAddress = addressModel.getCommonAddressCache(userId);
        if (null == rpcCommonAddress) {
            return null;
        }
        return rpcCommonAddress.commonAddresses;
    }

}
