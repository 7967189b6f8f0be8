/*
 * Generic outcome callback: a typed response on success, or an error string.
 */
package com.didi.one.login.store;

public interface KDTokenCallback<T> {
    void onSuccess(T response);

    void onFail(String error);
}
