package com.didi.one.login.store;

public interface FurthAuthCallback {
    void onSuccess();

    void onFail();
}
