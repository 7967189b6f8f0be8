/*
 * Turns the RPC library's raw success and IO-failure callbacks into onReqSuccess and onReqFailure.
 * It runs the global status checks first, then decides success from the bean's own success flag.
 */
package com.garvilix.delta.workbench.thanos.net;

import android.util.Log;

import com.didichuxing.foundation.rpc.RpcService;
import com.garvilix.delta.workbench.thanos.model.BaseBean;

import java.io.IOException;

/**
 * 该类主要对服务端返回的结果进行统一处理
 */
public abstract class BaseRpcServiceCallback<T extends BaseBean> implements RpcService.Callback<T> {
    //请求网络错误码
    private static final int NET_ERROR = -1001;
    //请求返回 response == null
    private static final int NULL_RESPONSE = -1000;


    @Override
    public void onSuccess(T respObj) {
        try {
            //response 为空时返回错误
            if (respObj == null){
                // The code -1000 marks an empty body, separate from server errors, which report
                // the bean's own status.
                onReqFailure(NULL_RESPONSE, "response is null");
                return;
            }

            //处理一些全局异常码
            ResponseCheckUtil.check(respObj);

            if (respObj.success) {
                // Overwrites whatever isApiSuccess came from the reply, so it always matches
                // success.
                respObj.isApiSuccess = true;
                onReqSuccess(respObj);
            } else {
                respObj.isApiSuccess = false;

                // For example, msg bad with traceId t1 gives "msg = bad, traceId = t1". Without a
                // traceId, only the first part is sent.
                String errorMsg = "msg = " + respObj.msg;
                if (respObj.traceId != null) {
                    errorMsg += ", traceId = " + respObj.traceId;
                }

                onReqFailure(respObj.status, errorMsg);
            }
        }catch (Exception e){
            // Any exception, including one thrown by the subclass handlers, is logged and
            // swallowed, and the request then ends with no further callback.
            Log.e("Callback","onSuccess Exception");
        }

    }

    @Override
    public void onFailure(final IOException e) {
        try {
            // A null exception gives an empty message instead of a null one.
            onReqFailure(NET_ERROR, e != null ? e.getMessage() : "");
        }catch (Exception ex){
            Log.e("Callback","onFailure Exception");
        }

    }

    public abstract void onReqSuccess(T resp);

    public abstract void onReqFailure(int code, String message);
}
