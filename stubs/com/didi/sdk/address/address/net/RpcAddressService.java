// Stand-in for the maker's address SDK: the POI service (NetCenter.getPoiServiceUrl()): places near a point,
// recommended places, suggestions for a query, and the upload of a picked place.
package com.didi.sdk.address.address.net;

import com.didi.sdk.address.address.net.entity.RpcAddress;
import com.didi.sdk.address.address.net.entity.RpcRecommendAddress;
import com.didi.sdk.fastframe.model.ResultCallback;
import com.didichuxing.foundation.net.rpc.http.annotation.Get;
import com.didichuxing.foundation.net.rpc.http.annotation.Path;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;

import java.util.HashMap;

public interface RpcAddressService extends RpcService {

    @Get
    @Path("/poi/nearby")
    void getPoiList(@QueryParameter("") HashMap<String, Object> params, ResultCallback<RpcAddress> callback);

    @Get
    @Path("/poi/recommend")
    void getRecommendPoiList(@QueryParameter("") HashMap<String, Object> params,
                             ResultCallback<RpcRecommendAddress> callback);

    @Get
    @Path("/poi/suggest")
    void getSuggestPoiList(@QueryParameter("") HashMap<String, Object> params, ResultCallback<RpcAddress> callback);

    @Post
    @Path("/poi/upload")
    void uploadPoi(@BodyParameter("") HashMap<String, Object> params, ResultCallback<String> callback);
}
