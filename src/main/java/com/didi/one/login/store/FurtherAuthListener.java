package com.didi.one.login.store;

/**
 * Lets the host check a freshly signed-in driver further before the login counts.
 */
public interface FurtherAuthListener {
    void onFurtherAuth(String token, FurthAuthCallback callback);
}
