package com.didi.safety.god.http;

import com.didichuxing.foundation.rpc.RpcService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the service's envelope (R, a SafetyResponse2 of T) from the answer text: apiCode 200 with code 100000 goes to
 * onBizOk with the result; anything else to onFailed with the code, respResult still holding the result the answer
 * carried. A network failure is code -1.
 */
public abstract class AbsRpcCallback<R extends SafetyResponse2<T>, T> implements RpcService.Callback<String> {

    protected T respResult;

    public abstract void onBizOk(T respResult);

    public abstract void onFailed(int code, String msg);

    @Override
    public void onSuccess(String text) {
        R response;
        try {
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            response = new Gson().fromJson(text, type);
        } catch (JsonParseException | ClassCastException e) {
            onFailed(-1, e.getMessage());
            return;
        }
        if (response == null || response.data == null) {
            onFailed(response == null ? -1 : response.apiCode, response == null ? "empty" : response.apiMsg);
            return;
        }
        respResult = response.data.result;
        if (response.apiCode == 200 && response.data.code == 100000) {
            onBizOk(respResult);
        } else {
            onFailed(response.data.code, response.data.message);
        }
    }

    @Override
    public void onFailure(IOException e) {
        onFailed(-1, e == null ? "" : e.getMessage());
    }
}
