package com.didi.one.login.net;

/**
 * Tells the login module which server environment the host runs against.
 */
public interface DevModeListener {
    enum LoginEnvironment {
        Release, Debug, Undefine, PreRelease
    }

    LoginEnvironment getDevMode();
}
