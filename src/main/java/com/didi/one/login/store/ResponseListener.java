package com.didi.one.login.store;

/**
 * Result of a sign-in request, handed over on the main thread.
 */
public interface ResponseListener<T> {
    void onSuccess(T response);

    void onFail(Throwable throwable);
}
