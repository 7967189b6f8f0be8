// Stand-in for the maker's address SDK: the city list from the server, and its copy kept in the POI store.
package com.didi.sdk.address.city.model;

import android.content.Context;
import android.text.TextUtils;

import com.didi.sdk.address.city.net.RpcCityService;
import com.didi.sdk.address.city.net.entity.RpcCities;
import com.didi.sdk.address.util.NetCenter;
import com.didi.sdk.address.util.ParamUtil;
import com.didi.sdk.fastframe.model.BaseModel;
import com.didi.sdk.fastframe.model.ResultCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sdk.poibase.store.PoiStore;

import java.util.HashMap;

public class CityModel extends BaseModel {
    private static final String CITIES_KEY = "CITY_LIST";

    public CityModel(Context context) {
        super(context);
    }

    public RpcCities getCitiesCache() {
        String json = PoiStore.getInstance(getContext()).getString(CITIES_KEY, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, RpcCities.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public void setCitiesCache(RpcCities cities) {
        PoiStore.getInstance(getContext()).putAndSave(CITIES_KEY, new Gson().toJson(cities));
    }

    public void getCityList(int version, ResultCallback<RpcCities> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("version", version);
        getService(RpcCityService.class, NetCenter.getUrl())
                .getCityList(ParamUtil.addCommonParams(getContext(), params), callback);
    }
}
