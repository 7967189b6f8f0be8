// Stand-in for the maker's address SDK: the city-list service (NetCenter.getUrl()); a client holding the current
// version gets no groups back.
package com.didi.sdk.address.city.net;

import com.didi.sdk.address.city.net.entity.RpcCities;
import com.didi.sdk.fastframe.model.ResultCallback;
import com.didichuxing.foundation.net.rpc.http.annotation.Get;
import com.didichuxing.foundation.net.rpc.http.annotation.Path;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;

import java.util.HashMap;

public interface RpcCityService extends RpcService {

    @Get
    @Path("/cities")
    void getCityList(@QueryParameter("") HashMap<String, Object> params, ResultCallback<RpcCities> callback);
}
