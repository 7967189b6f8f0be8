// Stand-in for the maker's unified-login SDK: its network model; calls go to the passport host the login module uses
// (com.didi.one.login.net.LoginAPI, which follows the environment).
package com.didi.unifylogin.base.model;

import android.content.Context;

import com.didi.one.login.net.LoginAPI;
import com.didi.unifylogin.base.net.ILoginNet;
import com.didichuxing.foundation.rpc.RpcServiceFactory;

public class LoginModel {
    public static ILoginNet getNet(Context context) {
        return new RpcServiceFactory(context).newRpcService(ILoginNet.class, LoginAPI.getPassportURL() + "/login/v5/deleteAccount");
    }
}
