/*
 * Outcome of a further check: success, or failure with an error number and message.
 */
package com.didi.one.login.store;

public interface FurthAuthCallback {
    void onSuccess();

    void onFailed(int errno, String error);
}
