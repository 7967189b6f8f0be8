/*
 * Receives the result of a login attempt, with one method for success and one for failure.
 */
package com.garvilix.delta.workbench.login;

public interface LoginCallback {
    void onLoginSuccess();

    void onLoginFailed();
}
