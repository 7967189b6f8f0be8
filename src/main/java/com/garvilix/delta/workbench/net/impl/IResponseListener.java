/*
 * Receives one request's outcome: onSuccess gets the decoded result plus a text form of it, and
 * onError gets a BaseResponse.
 */
package com.garvilix.delta.workbench.net.impl;

import com.garvilix.delta.workbench.model.BaseResponse;

import java.lang.reflect.Type;

public interface IResponseListener<T> {
    void onSuccess(final String serialId, final T t, final String desModel);

    void onError(final String serialId, final BaseResponse error);

    /**
     * 返回结果的反序列化类型，为空时取泛型参数类型
     */
    Type getType();
}
