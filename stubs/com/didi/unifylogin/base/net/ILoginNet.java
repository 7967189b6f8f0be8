// Stand-in for the maker's unified-login SDK: its passport calls, on the foundation RPC (stand-in).
package com.didi.unifylogin.base.net;

import com.didi.unifylogin.base.net.pojo.request.DeleteAccountParam;
import com.didi.unifylogin.base.net.pojo.response.DeleteAccountResponse;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;

public interface ILoginNet extends RpcService {
    @Post
    void deleteAccount(@BodyParameter("q") DeleteAccountParam param, Callback<DeleteAccountResponse> callback);
}
