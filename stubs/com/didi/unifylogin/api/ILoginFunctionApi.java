// Stand-in for the maker's unified-login SDK: hands on to the login module in com.didi.one.login (its card login
// screens, LoginStore and listeners), so that one login state serves the whole app.
package com.didi.unifylogin.api;

import com.didi.unifylogin.listener.LoginListeners;

public interface ILoginFunctionApi {
    void addLoginListener(LoginListeners.LoginListener listener);

    void removeLoginListener(LoginListeners.LoginListener listener);
}
