// Stand-in for the maker's address SDK: the common-address service (NetCenter.getUrl()): the user's home and
// company addresses, got, set and deleted by the user's ticket ("token").
package com.didi.sdk.address.address.net;

import com.didi.sdk.address.address.entity.DeleteHomeAndCompanyAddress;
import com.didi.sdk.address.address.net.entity.RpcCommonAddress;
import com.didi.sdk.fastframe.model.ResultCallback;
import com.didichuxing.foundation.net.rpc.http.annotation.Path;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;

import java.util.HashMap;

public interface RpcCommonAddressService extends RpcService {

    @Post
    @Path("/commonaddr/get")
    void getCommonAddress(@QueryParameter("") HashMap<String, Object> urlParams,
                          @BodyParameter("") HashMap<String, Object> params, ResultCallback<RpcCommonAddress> callback);

    @Post
    @Path("/commonaddr/update")
    void setCommonAddress(@BodyParameter("") HashMap<String, Object> params, ResultCallback<String> callback);

    @Post
    @Path("/commonaddr/delete")
    void deleteAddress(@BodyParameter("") HashMap<String, Object> params,
                       ResultCallback<DeleteHomeAndCompanyAddress> callback);
}
